/*
 * Feeds the guide screen's mixed list to a RecyclerView, using each item's type field, a layout
 * resource id, as the view type so the factory can pick the matching holder.
 */
package io.ixrizo.community.ui.guide;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.ui.base.BaseAdapter;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class GuideAdapter extends BaseAdapter<GuideFollowJson> {

    public GuideAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GuideHolderFatory.generateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position),position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns a layout id, which the activity's span lookup also reads.
        return mDataList.get(position).type;
    }

}
