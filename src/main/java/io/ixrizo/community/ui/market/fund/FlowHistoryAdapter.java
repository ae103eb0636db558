/*
 * Renders daily fund-flow history rows in a header-capable list. The adapter inflates
 * item_flow_history for every position and uses a single view type. It passes each
 * FundFlowsHistoryJson from mDataList to FlowHistoryHolder.bind and forwards attach and detach
 * events to the holder. bind multiplies USD amounts by usd_cny_rate when the app's market coin
 * unit is "CNY", and colours the price, change and inflow text by the sign of their values.
 */
package io.ixrizo.community.ui.market.fund;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.FundFlowsHistoryJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.AutoResizeTextView;

/**
 * 资金流向-币币交易
 */
public class FlowHistoryAdapter extends HeaderAdapter<FundFlowsHistoryJson> {
    /**
     * Multiplier that every holder reads in CNY mode. It defaults to 0, so the caller must assign
     * it before rows bind, or CNY amounts come out as zero.
     */
    public float usd_cny_rate;

    public FlowHistoryAdapter(Context context) {
        super(context);
    }
    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_history, parent, false);
        return new FlowHistoryHolder(v);
    }

    @Override
    public int getViewType(int position) {
        // All rows share one layout, so the single type 0 is enough.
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
    public class FlowHistoryHolder extends BaseViewHolder<FundFlowsHistoryJson> {
        @BindView(R.id.tv_time)
        AutoResizeTextView tv_time;
        @BindView(R.id.tv_price)
        AutoResizeTextView tv_price;
        @BindView(R.id.tv_change_ratio)
        AutoResizeTextView tv_change_ratio;
        @BindView(R.id.tv_net_inflow)
        AutoResizeTextView tv_net_inflow;
        public FlowHistoryHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(FundFlowsHistoryJson item, int position) {


            // A multiplier of 1 leaves USD values unchanged. In CNY mode with a rate of 7.0, an
            // inflow of 1000 USD is shown as 7000.
            float usd = 1;
            if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "CNY")) {
                usd = usd_cny_rate;
            }
            int netInflowColor;

            // Positive inflow gets the up colour, exactly 0 gets the neutral CT_3 and negative
            // inflow gets the down colour.
            if (item.pure_inflow_usd > 0) {
                netInflowColor = BHUtils.getUpTextColor(itemView.getContext());
            } else if (item.pure_inflow_usd == 0) {
                netInflowColor = itemView.getContext().getResources().getColor(R.color.CT_3);
            } else {
                netInflowColor = BHUtils.getDownTextColor(itemView.getContext());
            }
            // A "+" is prefixed only for positive rates; zero and negative rates keep the text
            // exactly as getPercent returns it.
            String rideNumStr = BHUtils.getPercent(item.increase_rate) + "%";
            int increaseColor;
            if (item.increase_rate> 0) {
                rideNumStr = "+" + rideNumStr;
                increaseColor = BHUtils.getUpTextColor(itemView.getContext());
            } else if (item.increase_rate== 0) {
                increaseColor = itemView.getContext().getResources().getColor(R.color.CT_3);
            } else {
                increaseColor = BHUtils.getDownTextColor(itemView.getContext());
            }
            // The price shares the change-ratio colour, so on a rising day both show the up
            // colour.
            tv_price.setTextColor(increaseColor);
            tv_change_ratio.setTextColor(increaseColor);
            tv_net_inflow.setTextColor(netInflowColor);

            // time is treated as seconds and turned into milliseconds. The 1000L literal forces
            // long arithmetic, so a value such as 1,700,000,000 does not overflow int when
            // multiplied.
            tv_time.setText(BHTimeUtils.getTimeFormat(item.time*1000L,"MM/dd"));
            tv_net_inflow.setText(BHUtils.getMoney(item.pure_inflow_usd * usd));
            tv_price.setText(BHUtils.getMarketMoney(item.avg_usd * usd));
            tv_change_ratio.setText(rideNumStr);


        }
    }
}
