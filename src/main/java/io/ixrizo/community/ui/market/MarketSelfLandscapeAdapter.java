/*
 * Turns a list of quote pairs into landscape rows showing coin, exchange, price, 24-hour change,
 * volumes, turnover and market cap, with the wide columns inside a horizontal scroll view. All
 * rows share one horizontal offset. When a row's scroll view reports a scroll, the offset is
 * stored in mScrollX and pushed to every entry in listeners. Rows add themselves to listeners when
 * attached to the window and remove themselves when detached, and a row jumps to the stored offset
 * as it attaches. The adapter's attach and detach callbacks must reach the holders for this
 * syncing to work.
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
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.BHHorizontalScrollView;
import io.ixrizo.community.widget.ConflictHorizontalScrollView;
import io.ixrizo.community.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class MarketSelfLandscapeAdapter extends HeaderAdapter<QuotePairJson> {

    private String mCurSymbol = "CNY";
    private String key;
    /**
     * Last horizontal offset reported by any row. Newly attached rows scroll to it so that they
     * line up with the rows already on screen.
     */
    private int mScrollX;
    /**
     * Receivers of notifyScroll: the rows currently attached, plus anything added through
     * addOnScrollListener.
     */
    public List<OnScrollListener> listeners = new ArrayList<>();

    public MarketSelfLandscapeAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        // The position is passed along so that the holder can hide its top and bottom connector
        // views on the first and last rows.
        holder.bind(mDataList.get(position), position);
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_self_landscape, parent, false);

        return new MarketSelfLandscapeHolder(view);
    }

    @Override
    public int getViewType(int position) {
        // Each item carries its own view type. Creation ignores it, and every row inflates the
        // same landscape layout.
        return mDataList.get(position).type;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwarding the attach event lets the holder register for scroll syncing and catch up to
        // the shared offset.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Forwarding the detach event removes the holder from listeners, so off-screen rows stop
        // receiving scroll updates.
        holder.onViewDetachedFromWindow();
    }

    public void setCurSymbol(String mCurSymbol) {
        this.mCurSymbol = mCurSymbol;
    }

    class MarketSelfLandscapeHolder extends BaseViewHolder<QuotePairJson>
            implements OnScrollListener {
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;
        @BindView(R.id.tv_from_coin)
        TextView tv_from_coin;
        @BindView(R.id.tv_to_coin)
        TextView tv_to_coin;
        @BindView(R.id.tv_exchange_name)
        TextView tv_exchange_name;
        @BindView(R.id.tv_from_coin_ch_name)
        TextView tv_from_coin_ch_name;
        @BindView(R.id.tv_from_price)
        AutoResizeTextView tv_from_price;
        @BindView(R.id.tv_to_price)
        AutoResizeTextView tv_to_price;
        @BindView(R.id.tv_percent)
        AutoResizeTextView tv_percent;

        @BindView(R.id.tv_volume)
        AutoResizeTextView tv_volume;
        @BindView(R.id.tv_amount)
        AutoResizeTextView tv_amount;
        @BindView(R.id.tv_tun)
        AutoResizeTextView tv_tun;
        @BindView(R.id.tv_total_value)
        AutoResizeTextView tv_total_value;
        @BindView(R.id.tv_turn_volume)
        AutoResizeTextView tv_turn_volume;
        @BindView(R.id.scroll_view)
        ConflictHorizontalScrollView scroll_view;
        @BindView(R.id.divider_line)
        View divider_line;
        @BindView(R.id.view_left_top)
        View view_left_top;
        @BindView(R.id.view_left_bottom)
        View view_left_bottom;
        private QuoteApi quoteApi;

        public MarketSelfLandscapeHolder(View itemView) {
            super(itemView);
            quoteApi = new QuoteApi();
        }

        @Override
        public void bind(final QuotePairJson item, int position) {
            if (position == 0) {
                // INVISIBLE rather than GONE keeps the connector's space, so the first row stays
                // aligned with the others.
                view_left_top.setVisibility(View.INVISIBLE);
            } else {
                view_left_top.setVisibility(View.VISIBLE);
            }

            // The last row is judged against the adapter's own list. With 5 items, position 4
            // hides the divider and the bottom connector, while positions 0 to 3 show them.
            if (position == mDataList.size() - 1) {
                divider_line.setVisibility(View.GONE);
                view_left_bottom.setVisibility(View.INVISIBLE);
            } else {
                divider_line.setVisibility(View.VISIBLE);
                view_left_bottom.setVisibility(View.VISIBLE);
            }

            // The first price column is shown only for pairs tied to an exchange with a non-empty
            // tid.
            if (item.exchange != null && !TextUtils.isEmpty(item.exchange.tid)) {
                tv_from_price.setVisibility(View.VISIBLE);
            } else {
                tv_from_price.setVisibility(View.GONE);
            }
            // The minimum text sizes are set again on every bind because recycled rows reuse these
            // views.
            tv_from_price.setMinTextSize(UIUtils.spToPx(8));
            tv_to_price.setMinTextSize(UIUtils.spToPx(8));

            if (item.exchange != null) {
                tv_exchange_name.setText(item.exchange.name);
            } else {
                tv_exchange_name.setText("");
            }

            if (item.from_coin != null) {
                // When from_coin is null, these three views keep whatever they were last given.
                tv_from_coin.setText(item.from_coin.symbol);
                tv_from_coin_ch_name.setText(item.from_coin.ch_name);
                wiv_cover.setImageURI(item.from_coin.cover);
            }

            // Builds the quote-currency suffix. A symbol of USDT gives "/USDT", and a missing or
            // empty symbol gives an empty string.
            String to = "";
            if (item.to_coin != null && !TextUtils.isEmpty(item.to_coin.symbol)) {
                to = to + "/" + item.to_coin.symbol;
            }
            tv_to_coin.setText(to);

            if (item.quote != null) {
                if (item.quote.prices != null){
                    // The app-wide market coin unit picks the currency. "USD" uses prices.USD with
                    // the money_usd string, and any other unit uses prices.CNY with the money
                    // string.
                    if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                        tv_from_price.setText(itemView.getContext().getResources().getString(R.string.money_usd, BHUtils.getMarketMoney(item.quote.prices.USD)));
                    } else {
                        tv_from_price.setText(itemView.getContext().getResources().getString(R.string.money, BHUtils.getMarketMoney(item.quote.prices.CNY)));
                    }
                }

                tv_percent.setNeedThinkHeight(false);
                // The percent column may shrink down to 2sp so that long change values still fit.
                tv_percent.setMinTextSize(UIUtils.spToPx(2));
                // setPair fills the second price before the colour logic below recolours it.
                setPair(item);
                // Only a strictly positive change gets an explicit "+" prefix. Zero and negative
                // values are shown as getPercent returns them.
                if (item.quote.changepct24hour > 0) {
                    tv_percent.setText("+" + BHUtils.getPercent(item.quote.changepct24hour) + "%");
                } else {
                    tv_percent.setText(BHUtils.getPercent(item.quote.changepct24hour) + "%");
                }
                // Rising, flat and falling changes get the up colour, CT_3 and the down colour,
                // and both the percent and the second price use the same colour.
                if (item.quote.changepct24hour > 0) {
                    tv_percent.setTextColor(BHUtils.getUpTextColor(itemView.getContext()));
                    tv_to_price.setTextColor(BHUtils.getUpTextColor(itemView.getContext()));
                } else if (item.quote.changepct24hour == 0) {
                    tv_percent.setTextColor(itemView.getContext().getResources().getColor(R.color.CT_3));
                    tv_to_price.setTextColor(itemView.getContext().getResources().getColor(R.color.CT_3));
                } else {
                    tv_percent.setTextColor(BHUtils.getDownTextColor(itemView.getContext()));
                    tv_to_price.setTextColor(BHUtils.getDownTextColor(itemView.getContext()));
                }


                // A zero price replaces the percent text just set with "-.--%", while the colour
                // chosen above stays.
                if (item.quote.price == 0) {
                    tv_percent.setText("-.--%");
                }

                String volume, amount;
                // Exchange pairs show the exchange's own 24-hour volumes. Other pairs show the
                // aggregate totals. In both cases any value that is not positive becomes "-.--".
                if (item.exchange != null && !TextUtils.isEmpty(item.exchange.tid)) {
                    if (item.quote.volume24hour > 0) {
                        volume = BHUtils.getMoney(item.quote.volume24hour);
                    } else {
                        volume = "-.--";
                    }
                    if (item.quote.volume24hourto > 0) {
                        amount = BHUtils.getMoney(item.quote.volume24hourto);
                    } else {
                        amount = "-.--";
                    }
                } else {
                    if (item.quote.totalvolume24h > 0) {
                        volume = BHUtils.getMoney(item.quote.totalvolume24h);
                    } else {
                        volume = "-.--";
                    }
                    if (item.quote.totalvolume24hto > 0) {
                        amount = BHUtils.getMoney(item.quote.totalvolume24hto);
                    } else {
                        amount = "-.--";
                    }
                }

                tv_volume.setText(volume);
                tv_amount.setText(amount);
                // Turnover uses the market-money formatter plus a percent sign, and a value that
                // is not positive shows "-.--%".
                if (item.quote.turnoverpct24hour > 0) {
                    tv_tun.setText(BHUtils.getMarketMoney(item.quote.turnoverpct24hour) + "%");
                } else {
                    tv_tun.setText("-.--%");
                }
                if (item.quote.mktcap > 0) {
                    tv_total_value.setText(BHUtils.getMoney(item.quote.mktcap));
                } else {
                    tv_total_value.setText("-.--");
                }
                // The turn volume column is filled from mktcap as well, under the same
                // greater-than-zero test.
                if (item.quote.mktcap > 0) {
                    tv_turn_volume.setText(BHUtils.getMoney(item.quote.mktcap));
                } else {
                    tv_turn_volume.setText("-.--");
                }
            } else {
                // Without a quote, every column gets a placeholder and the percent column is reset
                // to the neutral colour.
                tv_from_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
                tv_to_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
                tv_percent.setTextColor(itemView.getContext().getResources().getColor(R.color.CT_3));
                tv_percent.setText("-.--%");

                tv_volume.setText("-.--");
                tv_amount.setText("-.--");
                tv_tun.setText("-.--%");
                tv_total_value.setText("-.--");
                tv_turn_volume.setText("-.--");
            }

            // Text size is reset after the new text is set, on every bind.
            tv_percent.resetTextSize();

            // keep every row's horizontal scroll position in sync
            scroll_view.setOnBHScrollChangeListener(new BHHorizontalScrollView.OnScrollChanged(){

                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // The offset is stored before it is broadcast, so rows that attach later can
                    // also catch up. The scrolled row is itself in listeners, but its onScroll
                    // does nothing because the offsets already match.
                    mScrollX = l;
                   notifyScroll(mScrollX);
                }
            });

        }

        /**
         * Fills the second price only when both to_coin and quote exist, and otherwise leaves the
         * old text. Exchange pairs show quote.price directly. Other pairs show the converted price
         * in the selected unit.
         */
        private void setPair(QuotePairJson item) {
            if (item.to_coin != null && item.quote != null) {
                if (item.exchange != null && !TextUtils.isEmpty(item.exchange.tid)) {
                    tv_to_price.setText(BHUtils.getMarketMoney(item.quote.price));
                } else if (item.quote.prices != null) {
                    if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                        tv_to_price.setText(itemView.getContext().getResources().getString(R.string.money_usd, BHUtils.getMarketMoney(item.quote.prices.USD)));
                    } else {
                        tv_to_price.setText(itemView.getContext().getResources().getString(R.string.money, BHUtils.getMarketMoney(item.quote.prices.CNY)));
                    }
                }
            }
        }

        public String getRefer() {
            return BHUtils.getSimpleName(itemView.getContext());
        }

        @Override
        public void onViewAttachedToWindow() {
            // Each attach adds the holder to listeners, and the matching detach removes it again.
            listeners.add(this);
            // The holder scrolls at once and hides the row. After layout the posted runnable
            // scrolls again, because the first scrollTo may be clamped before the content has its
            // full width, and then shows the row, so the row never flashes at the wrong offset.
            if (mScrollX != scroll_view.getScrollX()) {
                scroll_view.scrollTo(mScrollX, scroll_view.getScrollY());
                scroll_view.setVisibility(View.INVISIBLE);
                // scroll again once laid out, then show the row
                scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.scrollTo(mScrollX, scroll_view.getScrollY());
                        scroll_view.setVisibility(View.VISIBLE);
                    }
                });
                super.onViewAttachedToWindow();
            }
        }

        @Override
        public void onViewDetachedFromWindow() {
            super.onViewDetachedFromWindow();
            listeners.remove(this);
        }

        @Override
        public void onScroll(int x) {
            // The guard skips a scrollTo when the row is already at the requested offset, which
            // includes the row that started the scroll.
            if (x != scroll_view.getScrollX()) {
                scroll_view.scrollTo(x, scroll_view.getScrollY());
            }
        }
    }

    /**
     * Receives the shared horizontal offset that notifyScroll broadcasts.
     */
    public interface OnScrollListener {
        void onScroll(int x);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        listeners.add(listener);
    }

    public void notifyScroll(int scrollX) {
        // Calls every registered listener in order, in the same call as the scroll event.
        for (OnScrollListener item: listeners) {
            item.onScroll(scrollX);
        }
    }
}
