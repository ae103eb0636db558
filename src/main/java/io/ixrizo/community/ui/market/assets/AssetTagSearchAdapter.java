/*
 * Shows tag search results in a single row type, with each row bound by an AssetTagSearchHoder.
 * Attach and detach callbacks are passed on to the holder after the base adapter handles them, so
 * each holder can react when it enters or leaves the window.
 */
package io.ixrizo.community.ui.market.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class AssetTagSearchAdapter extends HeaderAdapter<BaseTagJson> {

    public AssetTagSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position),position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset_search_tag, parent, false);
        return new AssetTagSearchHoder(view);
    }

    @Override
    public int getViewType(int position) {
        // There is only one view type, so onCreateAdapterViewHolder never needs to check viewType.
        return 0;
    }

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
