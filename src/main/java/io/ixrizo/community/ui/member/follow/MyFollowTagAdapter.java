package io.ixrizo.community.ui.member.follow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.member.MemberTagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.holder.SearchTagHoder;

/**
 * A user's joined topics, grouped: the callers put a title row (MemberTagJson.type 1 = coins,
 * 5 = exchanges, 2 = topics) before each group and mark each group's first topic with type 3.
 * Topic rows are SearchTagHoder rows (cover, name, members, join button; tap opens the topic or
 * coin page).
 */
public class MyFollowTagAdapter extends HeaderAdapter<MemberTagJson> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TAG = 1;

    public MyFollowTagAdapter(Context context) {
        super(context);
    }

    private static boolean isTitle(MemberTagJson item) {
        return item.type == 1 || item.type == 2 || item.type == 5;
    }

    @Override
    public int getViewType(int position) {
        return isTitle(mDataList.get(position)) ? TYPE_TITLE : TYPE_TAG;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new GroupTitleHolder(parent, R.layout.item_search_title);
        }
        return new SearchTagHoder(parent, R.layout.item_search_tag);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        MemberTagJson item = mDataList.get(position);
        holder.bind(item, position);
        if (holder instanceof SearchTagHoder) {
            // The last topic of a group (before the next title, or at the end) has no divider.
            boolean lastOfGroup = position == mDataList.size() - 1 || isTitle(mDataList.get(position + 1));
            ((SearchTagHoder) holder).line.setVisibility(lastOfGroup ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Forwarded so topic rows follow TagFollowEvent (join / leave) only while on screen.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    /**
     * The title row of a group; its text comes from the placeholder item's type.
     */
    class GroupTitleHolder extends BaseViewHolder<MemberTagJson> {
        @BindView(R.id.tv_title)
        TextView tv_title;

        GroupTitleHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bind(MemberTagJson item, int position) {
            if (item.type == 1) {
                tv_title.setText("币种");
            } else if (item.type == 5) {
                tv_title.setText("交易所");
            } else {
                tv_title.setText("话题");
            }
        }
    }
}
