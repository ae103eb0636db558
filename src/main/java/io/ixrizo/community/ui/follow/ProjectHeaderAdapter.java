/*
 * Builds the horizontal header strip from RecListJson entries, using one of two row layouts per
 * entry. getViewType sends an entry with neither user nor tag to RankHolder and every other entry
 * to ItemHolder. onBindAdapterViewHolder then hands the entry to whichever holder was created.
 * Each holder sets its views and a fresh click listener on every bind, so a recycled row never
 * keeps the previous entry's target.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.widget.WebImageView;

/**
 * Horizontal header strip of the depth (type 20) and project (type 10) feeds. ProjectFragment puts
 * an entry with only content_type set first: it becomes the weekly-ranking cell that opens
 * AllProjectUserActivity. The other entries are the promoted users (or topics) and open their page.
 */
public class ProjectHeaderAdapter extends HeaderAdapter<RecListJson> {
    /**
     * View-type codes returned by getViewType and checked in onCreateAdapterViewHolder; the two
     * values only need to differ.
     */
    private static final int TYPE_RANK = 0;
    private static final int TYPE_ITEM = 1;

    public ProjectHeaderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        RecListJson item = mDataList.get(position);
        // A ranking placeholder has both user and tag null. An entry with either one set is drawn
        // as an item, and an entry with both set is drawn from its user.
        return item.user == null && item.tag == null ? TYPE_RANK : TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RANK) {
            return new RankHolder(parent, R.layout.item_project_header_rank);
        }
        return new ItemHolder(parent, R.layout.item_project_header_item);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    /**
     * The ranking cell: media ranking for type 20, project ranking otherwise.
     */
    class RankHolder extends BaseViewHolder<RecListJson> {
        @BindView(R.id.iv_rank_type)
        ImageView iv_rank_type;
        @BindView(R.id.tv_name)
        TextView tv_name;

        RankHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void bind(final RecListJson item, int position) {
            // content_type 20 selects the media ranking and any other value, 10 included, falls to
            // the project ranking; the same flag picks the icon, the label and the type passed to
            // AllProjectUserActivity.
            final boolean media = item.content_type == 20;
            iv_rank_type.setImageResource(media ? R.drawable.ic_project_media : R.drawable.ic_project_project);
            tv_name.setText(media ? "媒体周榜" : "项目周榜");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllProjectUserActivity.open(itemView.getContext(), media ? 20 : 10);
                }
            });
        }
    }

    /**
     * A promoted user (avatar, nick, sign) or topic (cover, name, description).
     */
    class ItemHolder extends BaseViewHolder<RecListJson> {
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_dcp)
        TextView tv_dcp;

        ItemHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void bind(RecListJson item, int position) {
            // Final so the anonymous click listener can read them; each bind installs a new
            // listener over these values.
            final MemberJson user = item.user;
            final BaseTagJson tag = item.tag;
            if (user != null) {
                wiv_cover.setImageURI(user.avatar);
                tv_name.setText(user.nick);
                tv_dcp.setText(user.sign);
            } else {
                wiv_cover.setImageURI(tag.cover);
                tv_name.setText(tag.name);
                tv_dcp.setText(tag.desc);
            }
            // Hidden when the sign or description set above is empty or null, so such a row shows
            // only cover and name; visibility is reset on every bind because holders are reused.
            tv_dcp.setVisibility(TextUtils.isEmpty(tv_dcp.getText()) ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    if (user != null) {
                        MemberDetailActivity.open(context, user.uid);
                    } else if (tag.ttype == 2) {
                        CoinDetailActivity.open(context, tag.tid, null, 0);
                    } else {
                        TagDetailActivity.open(context, tag.tid);
                    }
                }
            });
        }
    }
}
