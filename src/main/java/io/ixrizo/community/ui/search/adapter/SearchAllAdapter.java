/*
 * Adapter for a mixed list of search results under a header. Each SearchJson item's type field is
 * the view type, and SearchAllHolderFactory turns that type into a holder. Binding passes the
 * whole item to title and "more" holders, and the nested tag, member or post object to the
 * matching holder. Attach and detach events are forwarded to the holders.
 */
package io.ixrizo.community.ui.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.json.search.SearchJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.recommend.PostBaseHolder;
import io.ixrizo.community.ui.search.SearchAllHolderFactory;
import io.ixrizo.community.ui.search.holder.SearchMoreHolder;
import io.ixrizo.community.ui.search.holder.SearchTagHoder;
import io.ixrizo.community.ui.search.holder.SearchTitleHolder;
import io.ixrizo.community.ui.search.holder.SearchUserHolder;

/**
 * 加入header的adapter
 */
public class SearchAllAdapter extends HeaderAdapter<SearchJson> {

    public SearchAllAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // Each check is a separate if, so a holder is bound only through the branches its class
        // matches, and a holder of any other class is left unbound.
        SearchJson json = mDataList.get(position);
        if (holder instanceof SearchTitleHolder) {
            holder.bind(json, position);
        }
        if (holder instanceof SearchMoreHolder) {
            holder.bind(json, position);
        }
        if (holder instanceof SearchTagHoder) {
            holder.bind(json.tagJson, position);
        }
        if(holder instanceof SearchUserHolder){
            holder.bind(json.memberJson, position);
        }
        if(holder instanceof PostBaseHolder){
            holder.bind(json.postJson, position);
        }
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        return SearchAllHolderFactory.generateViewHolder(parent, viewType);
    }

    @Override
    public int getViewType(int position) {
        // The item's type is passed to the factory as the viewType, so the factory must handle
        // every type value an item can carry.
        return mDataList.get(position).type;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwarding after the base call lets each holder react when it comes on screen or leaves
        // it.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

}
