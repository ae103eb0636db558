package io.ixrizo.community.ui.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.holder.SearchTagHoder;

/**
 * List of topics, one SearchTagHoder row each (cover, name, member count, description and the
 * join button): used by topic search, the topic directory's group pages and topic discovery.
 */
public class SearchTagAdapter extends HeaderAdapter<BaseTagJson> {

    public SearchTagAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        return new SearchTagHoder(parent, R.layout.item_search_tag);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        SearchTagHoder tagHolder = (SearchTagHoder) holder;
        tagHolder.bind(mDataList.get(position), position);
        // The last row has no divider under it.
        tagHolder.line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwarded so each row follows TagFollowEvent (join / leave) only while it is on screen.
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
}
