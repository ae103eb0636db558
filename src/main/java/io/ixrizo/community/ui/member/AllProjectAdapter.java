package io.ixrizo.community.ui.member;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.avatar.AvatarView;

/**
 * Rows of the weekly media / project ranking (AllProjectUserActivity): rank, avatar, name, sign
 * and fan count; a tap opens the user's profile.
 */
public class AllProjectAdapter extends HeaderAdapter<MemberJson> {

    public AllProjectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        return new RankHolder(parent, R.layout.item_all_project);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // The activity adds the podium header only when it takes the first three users out of the
        // list, so with a header the rows start at rank 4.
        int rank = position + 1 + (getHeadViewCount() > 0 ? 3 : 0);
        ((RankHolder) holder).bind(mDataList.get(position), rank);
    }

    /**
     * One ranked user; bind gets the rank instead of the list index.
     */
    class RankHolder extends BaseViewHolder<MemberJson> {
        @BindView(R.id.tv_num)
        TextView tv_num;
        @BindView(R.id.avatarView)
        AvatarView avatarView;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_dcp)
        TextView tv_dcp;
        @BindView(R.id.tv_count)
        TextView tv_count;

        RankHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bind(final MemberJson item, int rank) {
            tv_num.setText(String.valueOf(rank));
            avatarView.setUser(item);
            tv_name.setText(item.nick);
            if (TextUtils.isEmpty(item.sign)) {
                tv_dcp.setVisibility(View.GONE);
            } else {
                tv_dcp.setVisibility(View.VISIBLE);
                tv_dcp.setText(item.sign);
            }
            tv_count.setText(itemView.getResources().getString(R.string.funs_count, BHUtils.getNumStyle(item.fans_num)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(itemView.getContext(), item.uid);
                }
            });
        }
    }
}
