/*
 * Draws each TagQuoteJson as one coin-ranking row, with the last column switched by the key set
 * through setKey. The key is adapter state shared by all rows and read on every bind, which is why
 * setKey redraws the whole list. A row whose quote is missing gets placeholders and gray styling.
 * Otherwise the price color follows the 24h change, whichever column is shown.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.QuoteJson;
import io.ixrizo.community.json.quote.TagQuoteJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.widget.WebImageView;

/**
 * Rows of the coin ranking (币种 page): rank, coin, price in the market unit, and a last column
 * chosen by the tab key ("" and "changepct24hour_rise": 24h change, "turnoverpct24hour": 24h
 * turnover rate, "totalvolume24hto": 24h turnover amount). A row opens the coin page.
 */
public class MarketNewRankAdapter extends HeaderAdapter<TagQuoteJson> {
    /**
     * Null until setKey is called; null and any unmatched key fall through to the 24h change
     * column.
     */
    private String key;

    public MarketNewRankAdapter(Context context) {
        super(context);
    }

    /**
     * Switches what the last column shows; rows already on screen are redrawn.
     */
    public void setKey(String key) {
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    public int getViewType(int position) {
        // One layout for all rows.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_new_rank, parent, false);
        return new RankHolder(view);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    class RankHolder extends BaseViewHolder<TagQuoteJson> {
        @BindView(R.id.tv_num)
        TextView tv_num;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_ch_name)
        TextView tv_ch_name;
        @BindView(R.id.tv_price)
        TextView tv_price;
        @BindView(R.id.ll_percent)
        View ll_percent;
        @BindView(R.id.tv_percent)
        TextView tv_percent;

        RankHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final TagQuoteJson item, int position) {
            tv_num.setText(String.valueOf(position + 1));
            tv_name.setText(item.name);
            tv_ch_name.setText(item.ch_name);
            wiv_cover.setImageURI(item.cover);

            QuoteJson quote = item.quote;
            // Without a quote every price field is a placeholder and the last column is gray,
            // whatever the key.
            if (quote == null) {
                tv_price.setText(BHUtils.getFormatUSDCNY(mContext, "-.--"));
                tv_price.setTextColor(mContext.getResources().getColor(R.color.CT_1));
                tv_percent.setText("-.--");
                ll_percent.setBackground(mContext.getResources().getDrawable(R.drawable.bg_tag_gray_color));
            } else {
                tv_price.setText(BHUtils.getFormatUSDCNY(mContext, BHUtils.getMarketMoney(quote.price)));
                // The price color tracks the 24h change even when the last column shows turnover:
                // up color above 0, CT_1 at exactly 0, down color below.
                tv_price.setTextColor(changeColor(quote.changepct24hour));
                if (TextUtils.equals(key, "turnoverpct24hour")) {
                    // A turnover rate of 0 or less is shown as "-.--%".
                    tv_percent.setText(quote.turnoverpct24hour > 0
                            ? BHUtils.getPercent(quote.turnoverpct24hour) + "%" : "-.--%");
                    ll_percent.setBackground(mContext.getResources().getDrawable(R.drawable.bg_tag_gray_color));
                } else if (TextUtils.equals(key, "totalvolume24hto")) {
                    // Zero or negative amounts show "-.--"; positive ones go through getMoney and
                    // are labelled with the market unit.
                    tv_percent.setText(quote.totalvolume24hto > 0
                            ? BHUtils.getFormatUSDCNY(mContext, BHUtils.getMoney(quote.totalvolume24hto)) : "-.--");
                    ll_percent.setBackground(mContext.getResources().getDrawable(R.drawable.bg_tag_gray_color));
                } else {
                    // Only a positive change gets a "+" prefix: a change of 2.5 is drawn as "+"
                    // followed by getPercent's text and "%", while 0 gets no prefix.
                    tv_percent.setText((quote.changepct24hour > 0 ? "+" : "")
                            + BHUtils.getPercent(quote.changepct24hour) + "%");
                    // The background follows the same three cases as changeColor: up drawable
                    // above 0, gray at exactly 0, down drawable below.
                    if (quote.changepct24hour > 0) {
                        ll_percent.setBackground(BHUtils.getUpDrawable(mContext));
                    } else if (quote.changepct24hour == 0) {
                        ll_percent.setBackground(mContext.getResources().getDrawable(R.drawable.bg_tag_gray_color));
                    } else {
                        ll_percent.setBackground(BHUtils.getDownDrawable(mContext));
                    }
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinDetailActivity.open(mContext, item.tid, null);
                }
            });
        }

        /**
         * Maps the sign of a change to a text color; the comparison is exact, so only a change
         * equal to zero counts as unchanged.
         */
        private int changeColor(float change) {
            if (change > 0) {
                return BHUtils.getUpTextColor(mContext);
            } else if (change == 0) {
                return mContext.getResources().getColor(R.color.CT_1);
            }
            return BHUtils.getDownTextColor(mContext);
        }
    }
}
