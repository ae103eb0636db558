/*
 * Feeds ShowJson rows into a header-aware list and picks each row's layout from the item's stype.
 * The position received here is used directly as an index into mDataList.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class TagDcpAdapter extends HeaderAdapter<ShowJson> {
    public TagDcpAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // stype 2 uses the more-text layout. 1 and every other value, including 0, fall back to
        // the common layout, so an unknown type still gets a holder.
        switch (viewType) {
            case 1:
                viewHolder = TagDcpHolderFactory.generateViewHolder(parent, TagDcp.TAG_DCP_COMMON);
                break;
            case 2:
                viewHolder = TagDcpHolderFactory.generateViewHolder(parent, TagDcp.TAG_DCP_MORE_TEXT);
                break;
            default:
                viewHolder = TagDcpHolderFactory.generateViewHolder(parent, TagDcp.TAG_DCP_COMMON);
        }
        return viewHolder;
    }

    @Override
    public int getViewType(int position){
        // The view type is the item's stype as is; onCreateAdapterViewHolder maps it to a layout.
        return mDataList.get(position).stype;
    }
}
