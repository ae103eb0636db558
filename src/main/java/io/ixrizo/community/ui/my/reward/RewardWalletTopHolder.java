/*
 * Fills the wallet summary header with four amounts and makes the whole row open the bounty list
 * screen.
 */
package io.ixrizo.community.ui.my.reward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.reward.RewardWalletJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class RewardWalletTopHolder extends BaseViewHolder<RewardWalletJson> {

    @BindView(R.id.tv_pvt_num)
    TextView tv_pvt_num;
    @BindView(R.id.tv_wait_pvt)
    TextView tv_wait_pvt;
    @BindView(R.id.tv_received_pvt)
    TextView tv_received_pvt;
    @BindView(R.id.tv_total_pvt)
    TextView tv_total_pvt;

    public RewardWalletTopHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public RewardWalletTopHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RewardWalletJson item, int position) {
        // When dataJson is null, the texts are left as they were, and a recycled view keeps the
        // previous values.
        if(item.dataJson!=null){
            tv_pvt_num.setText(item.dataJson.pvt_num);
            tv_wait_pvt.setText(item.dataJson.wait_pvt);
            tv_received_pvt.setText(item.dataJson.received_pvt);
            tv_total_pvt.setText(item.dataJson.total_rewards_pvt);
        }

        // The listener is set again on every bind. It opens MyRewardGetActivity using the row
        // view's own Context.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRewardGetActivity.open(itemView.getContext());
            }
        });
    }
}
