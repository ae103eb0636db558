/*
 * Lists trading pairs on the pair price screen, reusing the market row holder to show the
 * exchange, the pair symbols, prices and a cover image for each pair. Each row is filled by the
 * holder's bind: MarketSimpleHolder fills it first, then the subclass changes visibility, text and
 * layout rules. Tapping a row posts a PairRefreshEvent on the default EventBus and finishes the
 * hosting activity, so the adapter's context must be an Activity.
 */
package io.ixrizo.community.ui.market;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.event.PairRefreshEvent;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHUtils;

import org.greenrobot.eventbus.EventBus;

public class PairPriceAdapter extends HeaderAdapter<QuotePairJson> {

    public PairPriceAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_simple, parent, false);
        return new PairPriceHolder(view);
    }

    @Override
    public int getViewType(int position) {
        // The view type comes from each item's type field, but every type still gets a
        // PairPriceHolder because onCreateAdapterViewHolder ignores viewType.
        return mDataList.get(position).type;
    }

    class PairPriceHolder extends MarketSimpleHolder {

        public PairPriceHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(QuotePairJson item, int position) {
            // Super runs first so that the changes below override the base row.
            super.bind(item, position);
            tv_to_coin.setVisibility(View.GONE);
            tv_from_coin_ch_name.setVisibility(View.GONE);
            // With no exchange, the cover and tv_from_coin keep what super set. With an exchange
            // but an empty tid, the default exchange drawable replaces the cover URL.
            if(item.exchange!=null) {
                tv_from_coin.setText(item.exchange.name);
                if (TextUtils.isEmpty(item.exchange.tid))
                    wiv_cover.setImageResource(R.drawable.ic_exchange_default);
                else
                    wiv_cover.setImageURI(item.exchange.cover);
            }

            // Builds a label such as ABC/XYZ from the two symbols. A missing from_coin gives /XYZ,
            // a missing to_coin gives ABC, and if both are missing the label is empty.
            String pair = "";
            if(item.from_coin!=null)
                pair += item.from_coin.symbol;
            if(item.to_coin!=null)
                pair += "/"+item.to_coin.symbol;
            tv_exchange_name.setText(pair);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts true when the exchange is missing or its tid is empty, otherwise
                    // false; either way the event carries the pair's xch_pair_id.
                    if (item.exchange == null || TextUtils.isEmpty(item.exchange.tid)) {
                        EventBus.getDefault().post(new PairRefreshEvent(true,item.xch_pair_id));
                    } else {
                        EventBus.getDefault().post(new PairRefreshEvent(false,item.xch_pair_id));
                    }
                    // The cast assumes the adapter was built with an Activity; any other context
                    // throws ClassCastException here.
                    Activity activity = (Activity) PairPriceAdapter.this.mContext;
                    activity.finish();
                }
            });
            if (item.quote != null && item.quote.prices != null) {
                // Picks the USD or CNY price from the app-wide market coin unit; any unit other
                // than exactly "USD" falls back to CNY.
                if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                    tv_to_price.setText(itemView.getContext().getResources().getString(R.string.money_usd,
                            BHUtils.getMarketMoney(item.quote.prices.USD)));
                } else {
                    tv_to_price.setText(itemView.getContext().getResources().getString(R.string.money,
                            BHUtils.getMarketMoney(item.quote.prices.CNY)));
                }
            } else {
                // Shows placeholder dashes when the quote or its prices are missing.
                tv_to_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
            }
            if (item.quote != null)
                tv_from_price.setText(BHUtils.getMarketMoney(item.quote.price));
            else
                tv_from_price.setText("-.--");
            tv_percent.resetTextSize();
            // A row with a non-empty exchange tid pins the cover and name to the top and shows
            // tv_exchange_name; any other row centres both vertically and hides that label. Both
            // branches set rules explicitly because a recycled holder keeps the previous row's
            // layout params.
            if(item.exchange!=null&&!TextUtils.isEmpty(item.exchange.tid)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wiv_cover.getLayoutParams();
                removeRule(layoutParams, RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                wiv_cover.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_from_coin.getLayoutParams();
                removeRule(layoutParams2, RelativeLayout.CENTER_VERTICAL);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tv_from_coin.setLayoutParams(layoutParams2);
                tv_exchange_name.setVisibility(View.VISIBLE);
            }else{
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wiv_cover.getLayoutParams();
                removeRule(layoutParams, RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                wiv_cover.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_from_coin.getLayoutParams();
                removeRule(layoutParams2, RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_from_coin.setLayoutParams(layoutParams2);
                tv_exchange_name.setVisibility(View.GONE);
            }
        }

        /**
         * RelativeLayout.LayoutParams.removeRule exists only from API 17. Below that the call is
         * skipped, so the old rule stays alongside the newly added one.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private void removeRule(RelativeLayout.LayoutParams layoutParams,int verb) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams.removeRule(verb);
        }

        @Override
        public String getRefer() {
            return null;
        }
    }
}
