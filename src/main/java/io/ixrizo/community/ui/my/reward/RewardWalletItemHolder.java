/*
 * Fills one wallet record row with its reason, the change amount, a formatted time and the balance
 * after the change.
 */
package io.ixrizo.community.ui.my.reward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.reward.RewardWalletJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.utils.BHTimeUtils;

public class RewardWalletItemHolder extends BaseViewHolder<RewardWalletJson> {
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_change)
    TextView tv_change;
    @BindView(R.id.tv_total)
    TextView tv_total;

    public RewardWalletItemHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public RewardWalletItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RewardWalletJson item, int position) {
        tv_reason.setText(item.reason);
        tv_change.setText(item.change_pvt_num);
        // Seconds are scaled to milliseconds with a long multiply before formatting, which avoids
        // int overflow for present-day timestamps.
        tv_time.setText(BHTimeUtils.getRewardTimeFormat(1000L * item.ct));
        // The balance is shown behind a fixed "余额：" label. The two are joined by string
        // concatenation, so a null value prints as "null".
        tv_total.setText("余额："+item.total_pvt_num);
    }
}
