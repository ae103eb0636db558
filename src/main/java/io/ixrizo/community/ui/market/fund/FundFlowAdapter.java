/*
 * Feeds a ranked list of coins by net fund inflow into a list through HeaderAdapter: the adapter
 * inflates item_fund_flow rows, and each FundFlowViewHolder fills rank, cover, names, inflow and
 * rise rate from one FundFlowJson. The USD-to-CNY rate held by the adapter is read during each
 * bind, so it has to be set before rows are bound for converted amounts to appear. Tapping a row
 * opens the coin's detail screen for the item's tid.
 */
package io.ixrizo.community.ui.market.fund;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.FundFlowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.WebImageView;

import java.util.Locale;

public class FundFlowAdapter extends HeaderAdapter<FundFlowJson> {
    private float usd_cny_rate;//实时美元汇率

    public FundFlowAdapter(Context context) {
        super(context);
    }

    /**
     * Only stores the rate; rows already bound keep their old amounts until they are bound again.
     */
    public void setUsd_cny_rate(float usd_cny_rate) {
        this.usd_cny_rate = usd_cny_rate;
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        return new FundFlowViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fund_flow, parent, false));
    }

    @Override
    public int getViewType(int position) {
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwards attach and detach to the holder after the base handling so the holder receives
        // its own lifecycle callbacks.
        holder.onViewAttachedToWindow();
    }
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    class FundFlowViewHolder extends BaseViewHolder<FundFlowJson> {
        @BindView(R.id.tv_num)
        TextView tv_num;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_name)
        AutoResizeTextView tv_name;
        @BindView(R.id.tv_ch_name)
        TextView tv_ch_name;
        @BindView(R.id.tv_rise_rank)
        TextView tv_rise_rank;
        @BindView(R.id.tv_inflow)
        TextView tv_inflow;

        public FundFlowViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final FundFlowJson item, int position) {
            // The rank comes from the holder's adapter position, not the position argument, and is
            // zero-padded below 10: adapter position 4 gives "05", position 9 gives "10".
            String num = String.valueOf(getAdapterPosition() + 1);
            if ((getAdapterPosition() + 1) < 10) {
                num = "0" + num;
            }
            tv_num.setText(num);
            tv_ch_name.setText(item.ch_name);
            tv_name.setText(item.symbol);
            wiv_cover.setImageURI(item.cover);

            //判断是否为人民币，如果是人民币必须经过汇率转换
            double con;
            float money;
            // Converts only when the market unit is CNY and a positive rate has been set; with the
            // default rate of 0 the USD figure is shown unconverted. Example: 1500 USD at a rate
            // of 7.0 becomes 10500.
            if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "CNY") && FundFlowAdapter.this.usd_cny_rate > 0){
                money = item.pure_inflow_usd * FundFlowAdapter.this.usd_cny_rate;
            } else {
                money = item.pure_inflow_usd;
            }

            // Negative amounts are rounded toward zero only for picking the colour: -0.4 becomes
            // -0.0, which compares equal to 0 and gets the neutral colour, while -1.5 becomes -1.0
            // and gets the down colour; a positive fraction such as 0.4 still counts as up. The
            // text shows the unrounded amount.
            if (money < 0){
                con = Math.ceil(money);
            } else {
                con = money;
            }
            tv_inflow.setText(BHUtils.getMoney(money));
            tv_inflow.setTextColor(con == 0 ? mContext.getResources().getColor(R.color.CT_3) : con > 0 ? BHUtils.getUpTextColor(mContext) : BHUtils.getDownTextColor(mContext));
            // Only positive rates get an explicit plus sign; a rate of exactly zero takes the
            // neutral colour.
            tv_rise_rank.setText(String.format(Locale.getDefault(), (item.increase_rate > 0) ? "+%s%%" : "%s%%", BHUtils.getPercent(item.increase_rate)));
            tv_rise_rank.setTextColor(item.increase_rate == 0 ? mContext.getResources().getColor(R.color.CT_3) : item.increase_rate > 0 ? BHUtils.getUpTextColor(mContext) : BHUtils.getDownTextColor(mContext));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinDetailActivity.open(mContext, item.tid, null, 0);
                }
            });

        }

        @Override
        public void onViewAttachedToWindow() {
            super.onViewAttachedToWindow();
        }
        @Override
        public void onViewDetachedFromWindow() {
            super.onViewDetachedFromWindow();
        }
    }
}
