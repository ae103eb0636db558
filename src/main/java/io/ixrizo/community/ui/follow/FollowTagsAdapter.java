package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.member.MemberTagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.holder.SearchTagHoder;

/**
 * The topics the user has joined, one search-style tag row each: tapping opens the topic (or coin)
 * page, the button leaves or rejoins it.
 */
public class FollowTagsAdapter extends HeaderAdapter<MemberTagJson> {

    public FollowTagsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tag, parent, false);
        return new FollowTagHolder(view);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    /**
     * Forwarded so each row follows TagFollowEvent only while it is on screen.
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
     * A followed-topic row; the last row has no divider.
     */
    class FollowTagHolder extends SearchTagHoder {

        FollowTagHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(BaseTagJson item, int position) {
            super.bind(item, position);
            line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public String getRefer() {
            return "follow_tag";
        }
    }
}
