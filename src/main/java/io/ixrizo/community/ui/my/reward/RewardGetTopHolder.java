/*
 * Fills the bounty summary header with the pending, received and total amounts taken from the
 * row's dataJson.
 */
package io.ixrizo.community.ui.my.reward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.reward.RewardGetDataJson;
import io.ixrizo.community.json.reward.RewardGetJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class RewardGetTopHolder extends BaseViewHolder<RewardGetJson> {

    @BindView(R.id.tv_total)
    TextView tv_total;
    @BindView(R.id.tv_received_pvt)
    TextView tv_received_pvt;
    @BindView(R.id.tv_wait_pvt)
    TextView tv_wait_pvt;

    public RewardGetTopHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public RewardGetTopHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RewardGetJson item, int position) {
        RewardGetDataJson dataJson = item.dataJson;
        // When dataJson is null, nothing is set, and a recycled view keeps the texts from its
        // previous row.
        if(dataJson!=null){
            tv_wait_pvt.setText(dataJson.wait_pvt);
            tv_received_pvt.setText(dataJson.received_pvt);
            tv_total.setText(dataJson.total_rewards_pvt);
        }
    }
}
