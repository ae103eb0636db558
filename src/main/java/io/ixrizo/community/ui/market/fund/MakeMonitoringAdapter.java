/*
 * Lists large trades as item_make_monitoring rows, each showing date, time, coin amount, value and
 * price for one FundHugeDealsJson, coloured by trade direction. Amounts are shown in USD or, for
 * any other market unit, multiplied by usd_cny_rate, which the activity writes directly before
 * replacing the data on refresh.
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
import io.ixrizo.community.json.quote.FundHugeDealsJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.AutoResizeTextView;

public class MakeMonitoringAdapter extends HeaderAdapter<FundHugeDealsJson> {

    /**
     * Public and written directly by the activity; read on every bind, and 0 until first set.
     */
    public float usd_cny_rate; //实时美元汇率

    public MakeMonitoringAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted: every trade type uses the same row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make_monitoring, parent, false);
        return new MakeMonitoringHolder(view);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getViewType(int position) {
        return mDataList.get(position).type;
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


    public class MakeMonitoringHolder extends BaseViewHolder<FundHugeDealsJson> {

        @BindView(R.id.tv_time)
        AutoResizeTextView tv_time;
        @BindView(R.id.tv_time_date)
        AutoResizeTextView tv_time_date;
        @BindView(R.id.tv_value)
        AutoResizeTextView tv_value;
        @BindView(R.id.tv_num)
        AutoResizeTextView tv_num;
        @BindView(R.id.tv_price)
        AutoResizeTextView tv_price;
        @BindView(R.id.divider_line)
        View divider_line;

        public MakeMonitoringHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(FundHugeDealsJson item, int position) {
            int viewColor;
            String marketPrice;
            String marketMoney; //根据币种单位转入

            // Types other than buy and sell get the neutral colour; the three amount fields share
            // it while the two time fields keep their layout colour.
            if (item.type == 1) {//买入
                viewColor = BHUtils.getUpTextColor(itemView.getContext());
            } else if (item.type == 2) {//卖出
                viewColor = BHUtils.getDownTextColor(itemView.getContext());
            } else {
                viewColor = itemView.getContext().getResources().getColor(R.color.CT_3);
            }
            tv_value.setTextColor(viewColor);
            tv_num.setTextColor(viewColor);
            tv_price.setTextColor(viewColor);

            if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                marketMoney = BHUtils.getMoney(item.usd_count);
                marketPrice = BHUtils.getMarketMoney(item.usd_price);
            } else {
                // Example: usd_count 20000 at a rate of 6.5 is formatted from 130000; the coin
                // amount shown in tv_num is never converted.
                marketMoney = BHUtils.getMoney(item.usd_count * usd_cny_rate);
                marketPrice = BHUtils.getMarketMoney(item.usd_price * usd_cny_rate);
            }

            // item.time is scaled by 1000 so the formatters receive milliseconds; the long literal
            // keeps the product in long arithmetic, since a seconds count in the billions times
            // 1000 exceeds the int range.
            tv_time_date.setText(BHTimeUtils.getTimeFormat(item.time * 1000L, "MM/dd"));
            tv_time.setText(BHTimeUtils.getHourMinuteSecFormat(item.time * 1000L));
            tv_num.setText(BHUtils.getMarketMoney(item.btc_count));
            tv_value.setText(marketMoney);
            tv_price.setText(marketPrice);

        }
    }
}
