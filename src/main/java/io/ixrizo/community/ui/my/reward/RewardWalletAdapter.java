/*
 * Maps each wallet row to a layout by its type field. Type 0 is a wallet record, 1 is the
 * clickable summary header, and any other value is a spacer with an empty bind.
 */
package io.ixrizo.community.ui.my.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.reward.RewardWalletJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class RewardWalletAdapter extends HeaderAdapter<RewardWalletJson> {
    public RewardWalletAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<RewardWalletJson> holder;
        // Any type other than 0 or 1 falls to the spacer layout. MyPvtActivity uses 2 for that
        // row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_wallet_item, parent, false);
            holder = new RewardWalletItemHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_wallet_top, parent, false);
            holder = new RewardWalletTopHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_wallet_margin, parent, false);
            holder = new RewardWalletMarginHolder(view);
        }
        return holder;
    }

    @Override
    public int getViewType(int position) {
        // The view type is the row's type field unchanged, so the values set in MyPvtActivity
        // choose the layouts above.
        return mDataList.get(position).type;
    }
}
