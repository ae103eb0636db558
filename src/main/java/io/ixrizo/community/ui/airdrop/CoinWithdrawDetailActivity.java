/*
 * Shows one withdrawal record passed in through the launching intent. open packs the record as a
 * parcelable extra, and initViews reads it back. initViews then fills the text views with the
 * amount, coin name, transaction id, state, fee, actual amount and the two times.
 */
package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.json.airdrop.WithdrawHistoryJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.BHTimeUtils;

public class CoinWithdrawDetailActivity extends BaseActivity {

    private WithdrawHistoryJson withdrawHistoryJson;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_complete_time)
    TextView tv_complete_time;

    /**
     * Callers must start the screen through this launcher, because initViews reads the record
     * without a null check and a missing extra would fail there.
     */
    public static void open(Context context, WithdrawHistoryJson withdrawHistoryJson) {
        Intent intent = new Intent(context, CoinWithdrawDetailActivity.class);
        intent.putExtra("withdraw_history_json", withdrawHistoryJson);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_coin_withdraw_detail;
    }

    @Override
    protected void initViews() {
        withdrawHistoryJson = getIntent().getParcelableExtra("withdraw_history_json");
        tv_title.setText(getResources().getString(R.string.airdrop_detail));
        tv_withdraw_count.setText(withdrawHistoryJson.withdraw_coin_num);
        tv_cname.setText(withdrawHistoryJson.cname);
        tv_blockchain_tx_id.setText(withdrawHistoryJson.withdraw_trade_id);
        // Only the failed status -10 sets the view selected; every other status clears that flag.
        tv_state.setSelected(withdrawHistoryJson.status == -10);
        // Statuses other than -10, 10 and 20 match no case, so the state text keeps whatever the
        // layout gave it.
        switch (withdrawHistoryJson.status) {
            case -10:
                // The record's reason is inserted into the failure format string.
                tv_state.setText(String.format(getResources().getString(R.string.airdrop_coin_withdraw_fail_format), withdrawHistoryJson.reason));
                break;
            case 10:
                tv_state.setText(getResources().getString(R.string.airdrop_auditing));
                break;
            case 20:
                tv_state.setText(getResources().getString(R.string.airdrop_complete));
                break;
        }
        // Amount and coin name are joined with no separator; for example, amount 2 and name X show
        // as 2X.
        tv_service_charge.setText(withdrawHistoryJson.withdraw_service_coin_num + withdrawHistoryJson.cname);
        tv_withdraw_actual_count.setText(withdrawHistoryJson.withdraw_actual_coin_num + withdrawHistoryJson.cname);
        // Times are multiplied by 1000L to turn seconds into milliseconds. The long literal keeps
        // a value such as 1,700,000,000 from overflowing int, giving 1,700,000,000,000.
        tv_submit_time.setText(BHTimeUtils.getWithdrawDetailTimeFormat(withdrawHistoryJson.ct * 1000L));
        tv_complete_time.setText(BHTimeUtils.getWithdrawDetailTimeFormat(withdrawHistoryJson.ft * 1000L));
    }

    @BindView(R.id.tv_withdraw_count)
    TextView tv_withdraw_count;

    @BindView(R.id.tv_cname)
    TextView tv_cname;

    @BindView(R.id.tv_blockchain_tx_id)
    TextView tv_blockchain_tx_id;

    @BindView(R.id.tv_state)
    TextView tv_state;

    @BindView(R.id.tv_service_charge)
    TextView tv_service_charge;

    @BindView(R.id.tv_withdraw_actual_count)
    TextView tv_withdraw_actual_count;

    @BindView(R.id.tv_submit_time)
    TextView tv_submit_time;

    /**
     * Only the back view is wired here, and it closes the screen.
     */
    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
