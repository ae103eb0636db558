/*
 * Draws each ExchangeDailyTopsJson as one ranking row of a single view type, inflated directly
 * from item_exchange_rank. The bind step derives the rank from the list position and falls back to
 * a bundled logo when the cover is empty. It also reads the turnover in the unit that
 * AppController reports at the moment the row is bound.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.ExchangeDailyTopsJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.WebImageView;

/**
 * Rows of the exchange ranking (交易所 page): rank, logo, name and 24h turnover in the market unit
 * (the cny or usd figure of the row). A row opens the exchange's topic page, whose 行情 tab lists
 * its pairs.
 */
public class ExchangeRankAdapter extends HeaderAdapter<ExchangeDailyTopsJson> {

    public ExchangeRankAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so the type is constant.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exchange_rank, parent, false);
        return new ExchangeRankHolder(view);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    class ExchangeRankHolder extends BaseViewHolder<ExchangeDailyTopsJson> {
        @BindView(R.id.tv_num)
        TextView tv_num;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_volume)
        TextView tv_volume;

        ExchangeRankHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final ExchangeDailyTopsJson item, int position) {
            // Ranks are one-based: the row at index 0 shows "1".
            tv_num.setText(String.valueOf(position + 1));
            tv_name.setText(item.name);
            // An empty or null cover shows the default exchange icon instead of a remote image.
            if (TextUtils.isEmpty(item.cover)) {
                wiv_cover.setActualImageResource(R.drawable.ic_exchange_default);
            } else {
                wiv_cover.setImageURI(item.cover);
            }
            // Only the exact, case-sensitive unit string "USD" selects the usd figure; any other
            // value, null included, shows cny.
            float volume = TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")
                    ? item.usd : item.cny;
            // Zero or negative turnover is shown as "-.--" instead of a formatted amount; for
            // example usd 0 with unit USD gives "-.--".
            tv_volume.setText(volume > 0 ? BHUtils.getFormatUSDCNY(mContext, BHUtils.getMoney(volume)) : "-.--");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a tid stay tappable but open nothing.
                    if (!TextUtils.isEmpty(item.tid)) {
                        CoinDetailActivity.open(mContext, item.tid, null, 0);
                    }
                }
            });
        }
    }
}
