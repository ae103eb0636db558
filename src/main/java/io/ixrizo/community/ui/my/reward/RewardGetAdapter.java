/*
 * Maps each bounty row to a view by its type field. Type 0 inflates a record row bound by
 * RewardGetItemHolder, and any other value inflates the summary header bound by
 * RewardGetTopHolder.
 */
package io.ixrizo.community.ui.my.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.reward.RewardGetJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class RewardGetAdapter extends HeaderAdapter<RewardGetJson> {

    public RewardGetAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // Binds the row at the same index in mDataList, passing the position along.
        holder.bind(mDataList.get(position),position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<RewardGetJson> holder;
        // Only 0 selects the record layout. The value 1 that MyRewardGetActivity gives its header,
        // or any other non-zero value, falls to the header layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_get_item, parent, false);
            holder = new RewardGetItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_get_top, parent, false);
            holder = new RewardGetTopHolder(view);
        }
        return holder;
    }

    @Override
    public int getViewType(int position) {
        // The row's own type field is returned unchanged as the view type, which is why
        // onCreateAdapterViewHolder can branch on 0.
        return mDataList.get(position).type;
    }
}
