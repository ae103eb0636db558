/*
 * Fills one bounty record row: its title, a formatted creation time, the total prize, the times
 * received, the pending amount and the remaining receive count.
 */
package io.ixrizo.community.ui.my.reward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.reward.RewardGetJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.utils.BHTimeUtils;

public class RewardGetItemHolder extends BaseViewHolder<RewardGetJson> {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_total)
    TextView tv_total;
    @BindView(R.id.tv_received_times)
    TextView tv_received_times;
    @BindView(R.id.tv_waite_pvt)
    TextView tv_waite_pvt;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_remain_receive_times)
    TextView tv_remain_receive_times;

    public RewardGetItemHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public RewardGetItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RewardGetJson item, int position) {
        tv_title.setText(item.title);
        // ct is multiplied by 1000 to turn seconds into milliseconds. The 1000L literal makes the
        // product a long, so a value like 1,600,000,000 × 1000 does not overflow int.
        tv_time.setText(BHTimeUtils.getRewardTimeFormat(1000L * item.ct));
        tv_total.setText(item.total_prize_pvt);
        // The counts are turned into Strings because TextView.setText(int) would treat the number
        // as a resource id.
        tv_received_times.setText(String.valueOf(item.received_times));
        tv_waite_pvt.setText(item.waite_pvt);
        tv_remain_receive_times.setText(String.valueOf(item.remain_receive_times));
    }
}
