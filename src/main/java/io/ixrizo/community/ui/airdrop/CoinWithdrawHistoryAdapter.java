/*
 * Shows a list of withdrawal records on top of the header support in HeaderAdapter, inflating one
 * row layout per record and filling it through the holder's bind. Each row shows the withdrawn
 * amount, a completion time and a status label. Tapping a row opens the detail screen for that
 * record and sends an analytics click event. Attach and detach events are passed on to the holder
 * after the base class has handled them.
 */
package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.airdrop.WithdrawHistoryJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.analytics.ReportManager;

public class CoinWithdrawHistoryAdapter extends HeaderAdapter<WithdrawHistoryJson> {

    public CoinWithdrawHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder viewHolder, int position) {
        // Indexes mDataList with the position handed over by HeaderAdapter.
        viewHolder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_withdraw_history, parent, false);
        return new CoinWithdrawHistoryHolder(v);
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same view type, 0.
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    class CoinWithdrawHistoryHolder extends BaseViewHolder<WithdrawHistoryJson> {
        @BindView(R.id.tv_withdraw_count)
        TextView tv_withdraw_count;
        @BindView(R.id.tv_state)
        TextView tv_state;
        @BindView(R.id.tv_complete_time)
        TextView tv_complete_time;

        public CoinWithdrawHistoryHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final WithdrawHistoryJson item, int pos) {
            if (item != null) {
                tv_withdraw_count.setText(item.withdraw_coin_num);
                // ft is multiplied in long arithmetic, so a value such as 1500000000 becomes
                // 1500000000000 instead of overflowing an int.
                tv_complete_time.setText(BHTimeUtils.getWithdrawHistoryTimeFormat(item.ft * 1000L));
                // The selected state is true only for status -10, the failed case, which lets the
                // label show its selected appearance for failures alone.
                tv_state.setSelected(item.status == -10);
                // Statuses other than -10, 10 and 20 set no text, so a recycled row keeps the
                // label it showed before.
                switch (item.status) {
                    case -10:
                        tv_state.setText(itemView.getContext().getResources().getString(R.string.airdrop_coin_withdraw_fail));
                        break;
                    case 10:
                        tv_state.setText(itemView.getContext().getResources().getString(R.string.airdrop_auditing));
                        break;
                    case 20:
                        tv_state.setText(itemView.getContext().getResources().getString(R.string.airdrop_completed));
                        break;
                }
                // Each bind sets a new listener that replaces the previous one, so a click always
                // opens the item that is currently bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CoinWithdrawDetailActivity.open(itemView.getContext(), item);
                        ReportManager.getInstance().clickWithdrawHistoryDetail(item.wid);
                    }
                });
            }
        }
    }
}
