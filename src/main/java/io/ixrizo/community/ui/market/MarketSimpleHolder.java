/*
 * Fills one quote-pair row from a QuotePairJson and wires up its touch actions. bind sets coin,
 * exchange, price and 24-hour change views, and picks one of two layouts from the isSelf flag
 * fixed at construction. The add button toggles portfolio membership through QuoteApi, and guests
 * are sent to login. A row tap opens coin detail and reports the click under getRefer. In isSelf
 * mode a long press offers cancel or place-at-top. Results are observed on the main thread, and
 * each success posts a MarketTopRefreshEvent on the default EventBus so other screens can refresh.
 */
package io.ixrizo.community.ui.market;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.post.event.MarketTopRefreshEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MarketSimpleHolder extends BaseViewHolder<QuotePairJson> {

    @BindView(R.id.ll_root)
    View ll_root;
    @BindView(R.id.ll_content)
    View ll_content;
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
    public
    AutoResizeTextView tv_percent;
    @BindView(R.id.fl_add_self)
    View fl_add_self;
    @BindView(R.id.iv_add_self)
    ImageView iv_add_self;
    @BindView(R.id.ll_percent_parent)
    public
    View ll_percent_parent;
    @BindView(R.id.ll_percent)
    public
    View ll_percent;
    @BindView(R.id.rl_content_left)
    public
    View rl_content_left;
    @BindView(R.id.ll_content_middle)
    public
    View ll_content_middle;
    @BindView(R.id.divider_line)
    public
    View divider_line;
    @BindView(R.id.iv_pair_price_k_line)
    View iv_pair_price_k_line;

    /**
     * Each holder creates its own QuoteApi and uses it for the add, remove and reorder requests.
     */
    private QuoteApi quoteApi = new QuoteApi();
    /**
     * This stays false unless the two-argument constructor is used. It chooses the layout branch
     * in bind, whether a long press is handled, and whether handlePosition does anything.
     */
    private boolean isSelf;


    public MarketSimpleHolder(View itemView) {
        super(itemView);
    }
    public MarketSimpleHolder(View itemView,boolean isSelf) {
        super(itemView);
        this.isSelf=isSelf;
    }

    @Override
    public void bind(QuotePairJson item, int position) {
        // A missing exchange or an empty exchange tid is the same test used in setPair and in the
        // row click. It hides the from-price here and changes which price and which detail
        // arguments are used there.
        if(item.exchange==null|| TextUtils.isEmpty(item.exchange.tid)){
            tv_from_price.setVisibility(View.GONE);
        }else{
            tv_from_price.setVisibility(View.VISIBLE);
        }
        // The k-line icon shows only when has_kline is positive, so zero or negative values hide
        // it.
        iv_pair_price_k_line.setVisibility(item.has_kline>0? View.VISIBLE:View.GONE);
        tv_from_price.setMinTextSize(UIUtils.spToPx(8));
        tv_to_price.setMinTextSize(UIUtils.spToPx(8));
        // isSelf never changes after construction, so a recycled holder always takes the same
        // branch. Setting width to 0 with a weight makes the LinearLayout split the free space by
        // weight. In self mode the percent block gets weight 1.5, and ll_content gets a 15dp right
        // margin in place of the hidden add button.
        if (isSelf) {
            fl_add_self.setVisibility(View.GONE);
            LinearLayout.LayoutParams params_ll_percent_parent = (LinearLayout.LayoutParams) ll_percent_parent.getLayoutParams();
            params_ll_percent_parent.width = 0;
            params_ll_percent_parent.weight = 1.5f;
            ll_percent_parent.setLayoutParams(params_ll_percent_parent);
            LinearLayout.LayoutParams params_ll_content = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
            params_ll_content.rightMargin = UIUtils.dpToPx(15);
            ll_content.setLayoutParams(params_ll_content);
        }else{
            // In the other mode the left column and middle column share space 1.1 to 1, next to
            // the visible add button.
            fl_add_self.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params_rl_content_left = (LinearLayout.LayoutParams) rl_content_left.getLayoutParams();
            params_rl_content_left.width = 0;
            params_rl_content_left.weight=1.1f;
            rl_content_left.setLayoutParams(params_rl_content_left);
            LinearLayout.LayoutParams ll_content_middle_rl_content_right = (LinearLayout.LayoutParams) ll_content_middle.getLayoutParams();
            ll_content_middle_rl_content_right.width = 0;
            ll_content_middle_rl_content_right.weight = 1f;
            ll_content_middle.setLayoutParams(ll_content_middle_rl_content_right);
        }
        if (item.exchange != null) {
            tv_exchange_name.setText(item.exchange.name);
        } else {
            // The name is cleared rather than skipped, so a recycled row does not keep the
            // previous pair's exchange.
            tv_exchange_name.setText("");
        }
        if (item.from_coin != null) {
            tv_from_coin.setText(item.from_coin.symbol);
            tv_from_coin_ch_name.setText(item.from_coin.ch_name);
            wiv_cover.setImageURI(item.from_coin.cover);
        }
        // The quote coin shows with a leading slash: a symbol of "USDT" gives "/USDT". A missing
        // coin or empty symbol gives an empty string.
        String to_coin = "";
        if (item.to_coin != null    && !TextUtils.isEmpty(item.to_coin.symbol)) {
            to_coin += "/" + item.to_coin.symbol;
        }
        tv_to_coin.setText(to_coin);
        if (item.quote != null) {
            if (item.quote.prices != null) {
                // TextUtils.equals also copes with a null unit. Any unit other than "USD" falls to
                // the CNY price with the money string. When prices is null, the from-price text is
                // not set in this block.
                if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(),"USD")
                        ) {
                    tv_from_price.setText(itemView.getContext().getResources().getString(R.string.money_usd, BHUtils.getMarketMoney(item.quote.prices.USD)));
                } else {
                    tv_from_price.setText(itemView.getContext().getResources().getString(R.string.money, BHUtils.getMarketMoney(item.quote.prices.CNY)));
                }
            }
            // The percent text may shrink down to 2sp, while both price views stop at 8sp.
            tv_percent.setNeedThinkHeight(false);
            tv_percent.setMinTextSize(UIUtils.spToPx(2));
            setPair(item);
            // Only a positive change gets a "+" prefix. Zero and negative values are printed as
            // getPercent returns them, followed by "%".
            if (item.quote.changepct24hour > 0)
                tv_percent.setText("+" + BHUtils.getPercent(item.quote.changepct24hour) + "%");
            else
                tv_percent.setText(BHUtils.getPercent(item.quote.changepct24hour) + "%");

            // The change decides three styles: up colours, a gray tag with CT_3 text at exactly
            // zero, or down colours. The background goes on ll_percent, and the colour goes on
            // tv_to_price.
            if (item.quote.changepct24hour > 0) {
                ll_percent.setBackground(BHUtils.getUpDrawable(itemView.getContext()));
                tv_to_price.setTextColor(BHUtils.getUpTextColor(itemView.getContext()));
            } else if (item.quote.changepct24hour == 0) {
                ll_percent.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_tag_gray_color));
                tv_to_price.setTextColor(itemView.getContext().getResources().getColor(R.color.CT_3));
            } else {
                ll_percent.setBackground(BHUtils.getDownDrawable(itemView.getContext()));
                tv_to_price.setTextColor(BHUtils.getDownTextColor(itemView.getContext()));
            }
            // A price of exactly 0 replaces the percent text with the placeholder after the
            // colours are chosen, so the background still follows the change's sign.
            if(item.quote.price==0f){
                tv_percent.setText("-.--%");
            }
        } else {
            // With no quote, both prices, the percent and the colours fall back to gray
            // placeholders.
            tv_from_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
            tv_to_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
            tv_to_price.setTextColor(itemView.getContext().getResources().getColor(R.color.CT_3));
            ll_percent.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_tag_gray_color));
            tv_percent.setText("-.--%");
        }
        tv_percent.resetTextSize();
        // The button's selected state mirrors in_portfolio, and the click handler below flips
        // both.
        iv_add_self.setSelected(item.in_portfolio);
        // Listeners are reassigned on every bind and capture the current item, so a recycled
        // holder always acts on the pair it now shows.
        fl_add_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AccountManager.getInstance().getAccount().isGuest()) {
                    // Request code 100 is passed to the login screen, and the portfolio is left
                    // unchanged.
                    LoginActivity.open(itemView.getContext(), 100);
                } else {
                    // The selection and item.in_portfolio change at once, before the request
                    // returns, and the request's outcome does not change them.
                    iv_add_self.setSelected(!iv_add_self.isSelected());
                    if (iv_add_self.isSelected()) {
                        addPortfolioPair(item.xch_pair_id);
                        item.in_portfolio=true;
                    } else {
                        removePortfolioPair(item.xch_pair_id, false);
                        item.in_portfolio=false;
                    }
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pair id is passed only when the exchange tid is present. With a coin but no
                // exchange tid, null is passed instead. With no coin, nothing opens, but the click
                // is still reported when getRefer is non-empty.
                if(item.from_coin!=null&&item.exchange!=null&&!TextUtils.isEmpty(item.exchange.tid)){
                    CoinDetailActivity.open(itemView.getContext(), item.from_coin.tid, item.xch_pair_id);
                }else if(item.from_coin!=null){
                    CoinDetailActivity.open(itemView.getContext(), item.from_coin.tid,null);
                }
                if(!TextUtils.isEmpty(getRefer())) {
                    ReportManager.getInstance().clickPair(getRefer(), item.xch_pair_id);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false outside self mode leaves the long press unconsumed.
                if(!isSelf){
                    return false;
                }
                // The item view's context is cast to Activity, so rows must be shown in an
                // Activity context.
                BHReportSheet sheet = new BHReportSheet((Activity) itemView.getContext(), new BHReportSheet.OnSheetItemClickListener() {
                    @Override
                    public void onSheetItemClicked(String name) {
                        String market_cancel_optional = itemView.getContext().getResources().getString(R.string.market_cancel_optional);
                        String market_place_the_top = itemView.getContext().getResources().getString(R.string.market_place_the_top);
                        // The chosen sheet entry is matched by its label text against the same two
                        // string resources that fill the list below, so labels and list must stay
                        // in step.
                        if (TextUtils.equals(market_cancel_optional, name)) {
                            removePortfolioPair(item.xch_pair_id, true);
                        } else if (TextUtils.equals(market_place_the_top, name)) {
                            updatePortfolioPairToIndex0(item.xch_pair_id);
                        }
                    }

                });
                List<String> list = new ArrayList<>();
                list.add(itemView.getContext().getResources().getString(R.string.market_cancel_optional));
                list.add(itemView.getContext().getResources().getString(R.string.market_place_the_top));
                sheet.showPlaceTop(list);
                return true;
            }
        });

    }

    /**
     * This only applies in self mode. The last row's divider gets a left margin of 0, and every
     * other row's gets 15dp.
     */
    public void handlePosition(boolean isLast){
        if(isSelf) {
            LinearLayout.LayoutParams params_divider_line = (LinearLayout.LayoutParams) divider_line.getLayoutParams();
            if (isLast) {
                params_divider_line.leftMargin=0;
            }else{
                params_divider_line.leftMargin=UIUtils.dpToPx(15);
            }
            divider_line.setLayoutParams(params_divider_line);
        }


    }

    /**
     * When there is no exchange tid, the to-price shows the fiat price in the market unit, as the
     * from-price does. When there is one, it shows quote.price formatted without a currency
     * string.
     */
    private void setPair(QuotePairJson item) {
        if (item.quote == null) {
            tv_to_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
        } else {
            if(item.exchange==null|| TextUtils.isEmpty(item.exchange.tid)){
                if (item.quote.prices == null) {
                    tv_to_price.setText(BHUtils.getFormatUSDCNY(itemView.getContext(), "-.--"));
                } else if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                    tv_to_price.setText(itemView.getContext().getResources().getString(R.string.money_usd, BHUtils.getMarketMoney(item.quote.prices.USD)));
                } else {
                    tv_to_price.setText(itemView.getContext().getResources().getString(R.string.money, BHUtils.getMarketMoney(item.quote.prices.CNY)));
                }
            }else{
                tv_to_price.setText(BHUtils.getMarketMoney(item.quote.price));
            }

        }
    }



    /**
     * The add is reported before the request is sent, so it is counted even if the request fails.
     * The request's errors are ignored, and only a success posts the refresh event with the pair
     * id.
     */
    private void addPortfolioPair(final String xch_pair_id) {
        if(!TextUtils.isEmpty(getRefer())) {
            ReportManager.getInstance().clickAddPair(getRefer(), xch_pair_id);
        }
        quoteApi.portfolioAddPair(xch_pair_id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                EventBus.getDefault().post(new MarketTopRefreshEvent(xch_pair_id));
            }
        });
    }

    /**
     * The default tag comes from the holder's context, and subclasses may override it. An empty
     * result skips every report in this class.
     */
    public String getRefer(){
        return BHUtils.getSimpleName(itemView.getContext());
    }
    /**
     * isLongClickCancel is passed along in the event, so receivers can tell a long-press cancel
     * from a button toggle. A failure shows the error message as a short toast.
     */
    private void removePortfolioPair(final String xch_pair_id, final boolean isLongClickCancel) {
        quoteApi.portfolioRemovePair(xch_pair_id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                EventBus.getDefault().post(new MarketTopRefreshEvent(xch_pair_id, isLongClickCancel));
            }
        });
    }

    /**
     * Index 0 is sent as the pair's new place. On success the event is posted with true, without a
     * pair id.
     */
    private void updatePortfolioPairToIndex0(final String xch_pair_id) {
        int index = 0;
        quoteApi.portfolioUpdatePair(xch_pair_id,index,false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
                EventBus.getDefault().post(new MarketTopRefreshEvent(true));
            }
        });
    }
}
