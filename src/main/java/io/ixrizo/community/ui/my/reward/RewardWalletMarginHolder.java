/*
 * Holds the spacer row that separates the wallet header from the records. It shows its layout and
 * binds no data.
 */
package io.ixrizo.community.ui.my.reward;

import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.json.reward.RewardWalletJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class RewardWalletMarginHolder extends BaseViewHolder<RewardWalletJson> {
    public RewardWalletMarginHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public RewardWalletMarginHolder(View itemView) {
        super(itemView);
    }

    /**
     * Nothing is bound because the spacer row carries no data.
     */
    @Override
    public void bind(RewardWalletJson item, int position) {

    }
}
