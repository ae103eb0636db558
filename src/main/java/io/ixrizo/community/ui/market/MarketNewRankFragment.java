/*
 * Shows a ranked list of coin quotes with sort tabs, sortable price and change columns, a top-N
 * filter, a currency choice, a top-three header and an up/down coin count bar. Four fields hold
 * the query state: curKey, curKeyDire, curRank and curSymbol. Every trigger (swipe refresh, list
 * refresh, sort events, tab and column clicks, becoming unhidden) changes some of them and then
 * calls fetchQuote. fetchQuote fills the adapter, refreshes the header only for the market-cap
 * sort, and always requests the up/down stats as well. onCreateView must bind the views through
 * ButterKnife before onViewCreated touches them. The lifecycle and click entry points build
 * AspectJ join points and report them to the analytics aspects.
 */
package io.ixrizo.community.ui.market;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.event.MarketSortEvent;
import io.ixrizo.community.json.quote.CoinChangeStat;
import io.ixrizo.community.json.quote.TagQuoteDataJson;
import io.ixrizo.community.json.quote.TagQuoteJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.market.fund.FundFlowActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.post.event.MarketRefreshEvent;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHSwipeRefreshLayout;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.MarketTopSortWindow;
import io.ixrizo.community.widget.UpDownRateView;

import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MarketNewRankFragment extends BaseFragment {

    // Join points reported to the analytics aspects
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    private static JoinPoint.StaticPart ajc$tjp_3 = null;
    private static JoinPoint.StaticPart ajc$tjp_4 = null;
    private static JoinPoint.StaticPart ajc$tjp_5 = null;

    static {
        // Runs once at class load, so the static join-point descriptors exist before any instance
        // method passes one to Factory.makeJP.
        ajc$preClinit();
    }

    /**
     * Builds the six descriptors used below: onCreateView, onHiddenChanged, the ButterKnife
     * onClick, and the three header-row listeners named $4, $5 and $6, matching the order in which
     * refreshHead creates them.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MarketNewRankFragment.java", MarketNewRankFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.market.MarketNewRankFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 107);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.market.MarketNewRankFragment",
                "boolean", "hidden", "", "void"), 195);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketNewRankFragment",
                "android.view.View", "view", "", "void"), 363);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketNewRankFragment$4",
                "android.view.View", "v", "", "void"), 259);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketNewRankFragment$5",
                "android.view.View", "v", "", "void"), 264);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketNewRankFragment$6",
                "android.view.View", "v", "", "void"), 269);
    }

    /**
     * Takes no arguments: the rank filter comes from preferences and every other query value
     * starts from its field default.
     */
    public static MarketNewRankFragment newInstance() {
        MarketNewRankFragment fragment = new MarketNewRankFragment();
        return fragment;
    }

    /**
     * Serves both the coin list request and the up/down change-stat request.
     */
    QuoteApi quoteApi = new QuoteApi();

    /**
     * Created in onViewCreated and shown only from the tv_top_sort click.
     */
    private MarketTopSortWindow topSortWindow;

    /**
     * The swipe layout tied to the app bar; fetchQuote's callbacks stop its indicator as well as
     * refreshLayout's.
     */
    @BindView(R.id.bh_refresh_layout)
    BHSwipeRefreshLayout bh_refresh_layout;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    static final View onCreateView_aroundBody0(MarketNewRankFragment ajc$this, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_market_new_rank, null);
        ButterKnife.bind(ajc$this, view);
        return view;
    }

    /**
     * Packs the fragment and arguments into an array whose order must match the casts in
     * MarketNewRankFragment$AjcClosure1.run. It then lets FragmentAspectj advise the call,
     * expecting the closure to produce the View. Any throwable goes back out unchanged through
     * rethrow$.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new MarketNewRankFragment$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bh_refresh_layout.bindAppBarLayout(appbar);
        // A swipe re-runs the query with whatever sort, rank and currency are current.
        bh_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchQuote(curKey, curKeyDire, curRank, curSymbol);
            }
        });

        // The list loads in one request with no paging, so load-more stays off and onLoadMore
        // below does nothing.
        refreshLayout.setEnabled(false);
        refreshLayout.setEnableLoadmore(false);

        // The adapter must exist before the first fetchQuote, because both of its callbacks read
        // adapter.getData().
        adapter = new MarketNewRankAdapter(getActivity());
        refreshLayout.setAdapter(adapter);

        topSortWindow = new MarketTopSortWindow(getActivity());
        // resetPage clears every tab and hides the column arrows, then resetStatus zeroes the
        // column tags and shows neutral arrows. The market-cap tab is then highlighted to match
        // the default curKey "mktcap".
        resetPage();
        resetStatus();
        tv_market_sort.setSelected(true);
        tv_market_sort.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The stored filter (default 200) must be read before the first fetch, or the field
        // default would be used instead.
        curRank = AppInstances.getCommonPreference().getInt("key_top_select", 200);
        fetchQuote(curKey, curKeyDire, curRank, curSymbol);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchQuote(curKey, curKeyDire, curRank, curSymbol);
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Sets the filter label from the stored value; 100, 200, 500 and Integer.MAX_VALUE (all
        // coins) have labels, and any other value leaves the label as it is.
        curRank = AppInstances.getCommonPreference().getInt("key_top_select", 200);
        switch (curRank){
            case 100:
                tv_top_sort.setText(getResources().getString(R.string.market_top_100));
                break;

            case 200:
                tv_top_sort.setText(getResources().getString(R.string.market_top_200));
                break;

            case 500:
                tv_top_sort.setText(getResources().getString(R.string.market_top_500));
                break;

            case Integer.MAX_VALUE:
                tv_top_sort.setText(getResources().getString(R.string.market_all));
                break;

            default:
                break;

        }

    }
    // Curr   top-100 \ top-200 \ top-500  \  All
    private int curRank = 200;

    /**
     * The price currency sent with each query; only marketSort changes it, and unlike curRank it
     * is not persisted.
     */
    private String curSymbol = "CNY";
    /**
     * The server sort key; the tabs and the two sortable columns rewrite it.
     */
    private String curKey = "mktcap";
    /**
     * In the column handlers the bottom arrow icon is paired with -1 and the top arrow with 1.
     */
    private int curKeyDire = -1;// 1 or -1
    /**
     * The last action marketSort handled; an event repeating it is dropped.
     */
    private String curAction;

    /**
     * Matches the event text against the localized label strings. A rank choice is saved under
     * "key_top_select", so onViewCreated restores it next time. A currency choice changes
     * curSymbol only, and an unmatched action only updates curAction. When the fragment is not
     * user-visible, the state still changes but no request is sent; the next fetch uses it.
     * Example: an event whose action equals the market_top_500 string sets curRank to 500, stores
     * it and fetches with rank 500. Because curAction holds one value for rank and currency alike,
     * top 100, then USD, then top 100 again is handled every time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void marketSort(MarketSortEvent event) {
        if (TextUtils.equals(event.action, curAction)){
            return;
        }

        curAction = event.action;

        if(TextUtils.equals(getResources().getString(R.string.market_top_100), event.action)){
            curRank = 100;
            AppInstances.getCommonPreference().edit().putInt("key_top_select",curRank).apply();
        }else if(TextUtils.equals(getResources().getString(R.string.market_all), event.action)){
            curRank = Integer.MAX_VALUE;
            AppInstances.getCommonPreference().edit().putInt("key_top_select",curRank).apply();
        }else if(TextUtils.equals(getResources().getString(R.string.market_top_200), event.action)){
            curRank = 200;
            AppInstances.getCommonPreference().edit().putInt("key_top_select",curRank).apply();
        }else if(TextUtils.equals(getResources().getString(R.string.market_top_500), event.action)){
            curRank = 500;
            AppInstances.getCommonPreference().edit().putInt("key_top_select",curRank).apply();
        }else if(TextUtils.equals(getResources().getString(R.string.market_cny), event.action)){
            curSymbol = "CNY";
        }else if(TextUtils.equals(getResources().getString(R.string.market_usd), event.action)){
            curSymbol = "USD";
        }else if(TextUtils.equals(getResources().getString(R.string.market_btc), event.action)){
            curSymbol = "BTC";
        }else if(TextUtils.equals(getResources().getString(R.string.market_eth), event.action)){
            curSymbol = "ETH";
        }

        if (!getUserVisibleHint()) {
            return;
        }
        fetchQuote(curKey,curKeyDire,curRank,curSymbol);
    }

    /**
     * Ignored unless the fragment is user-visible; otherwise the list scrolls to the top and
     * refreshLayout starts its refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAll(MarketRefreshEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        refreshLayout.getRecyclerView().scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    /**
     * The aspect is notified in the finally block, so it runs even if super or the fetch throws.
     * Becoming visible again re-runs the query, which also picks up any sort events received while
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                isHidden = hidden;
                if (!hidden) {
                    fetchQuote(curKey,curKeyDire,curRank,curSymbol);
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private boolean isHidden;

    /**
     * Each call subscribes a fresh request and delivers its callbacks on the main thread. Both
     * refresh indicators are stopped in either outcome. The change-stat request is started right
     * after subscribing, not after the list arrives, so the two run side by side.
     */
    private void fetchQuote(String sort_key, int sort_direction, int rank_top, String price_symbol) {
    quoteApi.quoteTagCoins(sort_key, sort_direction, rank_top, price_symbol)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagQuoteDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, rows already shown stay in place. The error view with its
                        // retry action appears only when the adapter has no data at all.
                        refreshLayout.finishRefresh();
                        bh_refresh_layout.finishRefresh();

                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (adapter.getData().isEmpty()) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchQuote(curKey,curKeyDire,curRank,curSymbol);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(TagQuoteDataJson tagQuoteJson) {
                        refreshLayout.finishRefresh();
                        bh_refresh_layout.finishRefresh();
                        // A null, tag-less or empty response keeps the previous rows; the empty
                        // view shows only if there were none.
                        if (tagQuoteJson == null || tagQuoteJson.tags == null || tagQuoteJson.tags.isEmpty()) {
                            if (adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            }
                        } else {
                            empty_view.setVisibility(View.GONE);
                            adapter.setData(tagQuoteJson.tags);
                            // The header takes the first three rows, so it is updated only under
                            // the market-cap sort; while other sorts are active it keeps the last
                            // market-cap leaders.
                            if ("mktcap".equals(sort_key)) {
                                refreshHead(tagQuoteJson.tags);

                            }

                            // Each new result starts the list from the top.
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                        }
                    }
                });

        refreshCoinChangeStatView();
    }


    /**
     * Fewer than three entries leave the header untouched. The three entries are final so the
     * click listeners can capture them. Each call replaces all three listeners, so a tap opens the
     * coin detail for the latest leaders, using that entry's tid.
     */
    private void refreshHead(List<TagQuoteJson> tags) {
        if (tags == null || tags.size() < 3) {
            return;
        }

        final TagQuoteJson champion = tags.get(0);
        final TagQuoteJson second = tags.get(1);
        final TagQuoteJson third = tags.get(2);

        tv_champion_coin.setText(champion.name);
        tv_second_coin.setText(second.name);
        tv_third_coin.setText(third.name);

        setCoinDataUi(tv_champion_price, tv_champion_pct, champion);
        setCoinDataUi(tv_second_price, tv_second_pct, second);
        setCoinDataUi(tv_third_price, tv_third_pct, third);

        rank_champion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Here this is the anonymous listener, matching the $4 descriptor; the click
                    // aspect is notified in finally, even if opening the activity throws.
                    JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, v);
                    try {
                        CoinDetailActivity.open(getActivity(), champion.tid, null);
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable throwable) {
                    throw rethrow$(throwable);
                }
            }
        });
        rank_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, v);
                    try {
                        CoinDetailActivity.open(getActivity(), second.tid, null);
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable throwable) {
                    throw rethrow$(throwable);
                }
            }
        });
        rank_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, v);
                    try {
                        CoinDetailActivity.open(getActivity(), third.tid, null);
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable throwable) {
                    throw rethrow$(throwable);
                }
            }
        });
    }

    /**
     * The price goes through BHUtils' market-money and currency formatting. The percent text gains
     * a leading "+" only when the 24-hour change is positive, and "%%" prints a literal percent
     * sign. Example: a change of 3.2 gives "+" then BHUtils.getPercent(3.2) then "%". Positive
     * values use the up color, exactly zero uses CT_3, and negative values use the down color.
     */
    private void setCoinDataUi(TextView tv_price, TextView tv_percent, TagQuoteJson item) {
        tv_price.setText(BHUtils.getFormatUSDCNY(getActivity(), BHUtils.getMarketMoney(item.quote.price)));
        tv_percent.setText(String.format(Locale.getDefault(), item.quote.changepct24hour > 0 ? "+%s%%" : "%s%%", BHUtils.getPercent(item.quote.changepct24hour)));
        if (item.quote.changepct24hour > 0) {
            tv_price.setTextColor(BHUtils.getUpTextColor(getActivity()));
            tv_percent.setTextColor(BHUtils.getUpTextColor(getActivity()));
        } else if (item.quote.changepct24hour == 0) {
            tv_price.setTextColor(getResources().getColor(R.color.CT_3));
            tv_percent.setTextColor(getResources().getColor(R.color.CT_3));
        } else {
            tv_price.setTextColor(BHUtils.getDownTextColor(getContext()));
            tv_percent.setTextColor(BHUtils.getDownTextColor(getContext()));
        }
    }

    /**
     * Failures and null results are silently ignored, leaving the bar as it was. The bar is shown
     * only when at least one count is positive. The shown code never hides the container again
     * once it is visible.
     */
    private void refreshCoinChangeStatView() {
        quoteApi.quoteCoinChangeStats()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CoinChangeStat>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CoinChangeStat coinChangeStat) {
                        if (coinChangeStat == null) {
                            return;
                        }

                        boolean canBeShow = false;

                        // update up and down
                        if (coinChangeStat.change_stats.up24hour > 0) {
                            tv_up_desc.setTextColor(BHUtils.getUpTextColor(getActivity()));
                            tv_up_desc.setText(String.format(Locale.getDefault(), "涨%d个币种", coinChangeStat.change_stats.up24hour));
                            canBeShow = true;
                        }
                        if (coinChangeStat.change_stats.down24hour > 0) {
                            tv_down_desc.setTextColor(BHUtils.getDownTextColor(getActivity()));
                            tv_down_desc.setText(String.format(Locale.getDefault(), "跌%d个币种", coinChangeStat.change_stats.down24hour));
                            canBeShow = true;
                        }

                        if (canBeShow) {
                            // The float cast avoids integer division: with 30 up and 10 down, the
                            // rate is 30 / 40 = 0.75, where int division would give 0.
                            float rate = (float) coinChangeStat.change_stats.up24hour / (coinChangeStat.change_stats.up24hour + coinChangeStat.change_stats.down24hour);
                            up_down_rate_view.setUpRate(rate);

                            coin_change_change_container.setVisibility(View.VISIBLE);
                            up_down_rate_view.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Clears the selected state and bold typeface on all six tabs and hides both column arrows.
     * The tab handlers always call resetStatus afterwards, which makes the arrows visible again.
     */
    private void resetPage() {
        tv_market_sort.setSelected(false);
        tv_rise_sort.setSelected(false);
        tv_down_sort.setSelected(false);
        tv_turnover_rate_sort.setSelected(false);
        tv_total_volume.setSelected(false);
        tv_hot.setSelected(false);
        iv_sort_price.setVisibility(View.GONE);
        iv_sort_rise_rank.setVisibility(View.GONE);

        tv_market_sort.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_rise_sort.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_down_sort.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_turnover_rate_sort.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_total_volume.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_hot.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Tag 0 is the neutral start of each column's sort cycle that onClick reads. Resetting both
     * columns here means only one column ever shows a direction.
     */
    private void resetStatus() {
        ll_price.setTag(0);
        ll_rise_rank.setTag(0);
        iv_sort_price.setVisibility(View.VISIBLE);
        iv_sort_rise_rank.setVisibility(View.VISIBLE);
        iv_sort_price.setImageResource(R.drawable.ic_market_arrow);
        iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow);
    }

    /**
     * Each tab branch sets curKey and curKeyDire, updates the column header and the adapter's key,
     * fetches, and returns. The two buttons only open activities. Only ll_price and ll_rise_rank
     * reach the tag-driven column cycle below. The click aspect is notified in finally on every
     * path, including the early returns.
     */
    @OnClick({R.id.tv_top_sort, R.id.tv_market_sort, R.id.tv_rise_sort, R.id.tv_down_sort, R.id.ll_price, R.id.ll_rise_rank, R.id.tv_turnover_rate_sort, R.id.tv_total_volume, R.id.tv_hot, R.id.btn_fund_flow, R.id.btn_dragon_tiger_rank})
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, view);
            try {
                if (view.getId() == R.id.tv_top_sort) {
                    // The choice arrives later through onSelect, which relabels the button and
                    // posts a MarketSortEvent for marketSort to apply. The fetch just after show()
                    // runs at once with the rank still unchanged.
                    topSortWindow.show(tv_top_sort, new MarketTopSortWindow.OnMarketSortSelectCallback() {
                        @Override
                        public void onSelect(String action) {
                            tv_top_sort.setText(action);
                            EventBus.getDefault().post(new MarketSortEvent(action));
                        }
                    });
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.tv_market_sort) {
                    resetPage();
                    resetStatus();
                    tv_market_sort.setSelected(true);
                    tv_market_sort.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    curKey = "mktcap";
                    curKeyDire = -1;
                    tv_rise_rank.setText(R.string.market_rise_rank);
                    // An empty key makes the change column fall back to changepct24hour, with the
                    // descending direction on its first tap.
                    key = "";
                    adapter.setKey(key);
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.tv_rise_sort) {
                    resetPage();
                    resetStatus();
                    tv_rise_sort.setSelected(true);
                    tv_rise_sort.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    curKey = "changepct24hour";
                    curKeyDire = -1;
                    tv_rise_rank.setText(R.string.market_rise_rank);
                    // Rise and fall both sort on changepct24hour and differ only in direction (-1
                    // here, 1 for fall). This key value lets the change column know it is in the
                    // rise view.
                    key = "changepct24hour_rise";
                    adapter.setKey(key);
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.tv_down_sort) {
                    resetPage();
                    resetStatus();
                    tv_down_sort.setSelected(true);
                    tv_down_sort.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    curKey = "changepct24hour";
                    curKeyDire = 1;
                    tv_rise_rank.setText(R.string.market_rise_rank);
                    key = "";
                    adapter.setKey(key);
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.tv_turnover_rate_sort) {
                    resetPage();
                    resetStatus();
                    tv_turnover_rate_sort.setSelected(true);
                    tv_turnover_rate_sort.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    curKey = "turnoverpct24hour";
                    curKeyDire = -1;
                    tv_rise_rank.setText(R.string.market_turnover_rate_24h);
                    // In this mode the change column sorts by turnover and is labelled with the
                    // 24h turnover string.
                    key = "turnoverpct24hour";
                    adapter.setKey(key);
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.tv_total_volume) {
                    resetPage();
                    resetStatus();
                    tv_total_volume.setSelected(true);
                    tv_total_volume.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    curKey = "totalvolume24hto";
                    curKeyDire = -1;
                    tv_rise_rank.setText(R.string.market_volume_of_transaction_24h);
                    // In this mode the change column sorts by 24h volume and is labelled with the
                    // volume string.
                    key = "totalvolume24hto";
                    adapter.setKey(key);
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.tv_hot) {
                    resetPage();
                    resetStatus();
                    tv_hot.setSelected(true);
                    tv_hot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    curKey = "post7days";
                    curKeyDire = -1;
                    tv_rise_rank.setText(R.string.market_rise_rank);
                    key = "";
                    adapter.setKey(key);
                    fetchQuote(curKey, curKeyDire, curRank, curSymbol);
                    return;
                } else if (view.getId() == R.id.btn_fund_flow) {
                    FundFlowActivity.open(getActivity());
                    return;
                } else if (view.getId() == R.id.btn_dragon_tiger_rank) {
                    // Opens the member detail screen for one fixed member id.
                    MemberDetailActivity.open(getActivity(), "5ad9eab0c30bc00cdbd2e965");
                    return;
                }

                // resetStatus gives both column views an Integer tag. A view without one ends the
                // click with no fetch, though the aspect still runs.
                int sort = 0;
                if (view.getTag() instanceof Integer) {
                    sort = (Integer) view.getTag();
                } else {
                    return;
                }
                switch (view.getId()) {
                    // The price column cycles 0 → 1 → 2 → 1 → 2. Tag 0 or 2 moves to 1 with the
                    // bottom arrow and -1; tag 1 moves to 2 with the top arrow and 1. resetStatus
                    // runs first, so the change column falls back to tag 0 and its neutral arrow.
                    case R.id.ll_price:
                        curKey = "price";
                        if (sort == 0 || sort == 2) {
                            resetStatus();
                            ll_price.setTag(1);
                            iv_sort_price.setImageResource(R.drawable.ic_market_arrow_bottom);
                            curKeyDire = -1;
                        } else if (sort == 1) {
                            resetStatus();
                            ll_price.setTag(2);
                            iv_sort_price.setImageResource(R.drawable.ic_market_arrow_top);
                            curKeyDire = 1;
                        }

                        break;
                    // The sort field follows the active tab's key; a null key (no tab clicked yet)
                    // or an empty one falls back to changepct24hour. The first tap depends on that
                    // key. Example: on the turnover tab, whose default is -1, the first tap gives
                    // 1 with the top arrow and the second gives -1. On the market tab, the first
                    // tap gives changepct24hour with -1.
                    case R.id.ll_rise_rank:
                        if (TextUtils.equals(key, "turnoverpct24hour")) {
                            curKey = "turnoverpct24hour";
                        } else if (TextUtils.equals(key, "totalvolume24hto")) {
                            curKey = "totalvolume24hto";
                        } else {
                            curKey = "changepct24hour";
                        }
                        // Lists already sorted descending by default start ascending on the first tap
                        if (sort == 0 || sort == 2) {
                            resetStatus();
                            ll_rise_rank.setTag(1);
                            if (TextUtils.equals(key, "turnoverpct24hour")
                                    || TextUtils.equals(key, "totalvolume24hto")
                                    || TextUtils.equals(key, "changepct24hour_rise")) {
                                iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow_top);
                                curKeyDire = 1;
                            } else {
                                iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow_bottom);
                                curKeyDire = -1;
                            }
                        } else if (sort == 1) {
                            resetStatus();
                            ll_rise_rank.setTag(2);
                            if (TextUtils.equals(key, "turnoverpct24hour")
                                    || TextUtils.equals(key, "totalvolume24hto")
                                    || TextUtils.equals(key, "changepct24hour_rise")) {
                                iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow_bottom);
                                curKeyDire = -1;
                            } else {
                                iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow_top);
                                curKeyDire = 1;
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Runs after either column change, and also with the state unchanged if another id
                // reaches this point.
                fetchQuote(curKey, curKeyDire, curRank, curSymbol);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }

    }

    // Rethrows checked throwables from the aspect calls without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // rethrow$(...).
        throw (T) thrown;
    }

    /**
     * The adapter's column mode, set by the tab clicks and read by the change-column branch. It
     * stays null until a tab is clicked.
     */
    private String key;
    /**
     * Created in onViewCreated; its current data decides whether the empty or error view appears.
     */
    MarketNewRankAdapter adapter;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * The three header rows; refreshHead gives them new click listeners each time the market-cap
     * list loads.
     */
    @BindView(R.id.rank_champion)
    View rank_champion;

    @BindView(R.id.rank_second)
    View rank_second;

    @BindView(R.id.rank_third)
    View rank_third;

    @BindView(R.id.tv_champion_coin)
    TextView tv_champion_coin;

    @BindView(R.id.tv_second_coin)
    TextView tv_second_coin;

    @BindView(R.id.tv_third_coin)
    TextView tv_third_coin;

    @BindView(R.id.tv_champion_pct)
    TextView tv_champion_pct;

    @BindView(R.id.tv_second_pct)
    TextView tv_second_pct;

    @BindView(R.id.tv_third_pct)
    TextView tv_third_pct;

    @BindView(R.id.tv_champion_price)
    TextView tv_champion_price;

    @BindView(R.id.tv_second_price)
    TextView tv_second_price;

    @BindView(R.id.tv_third_price)
    TextView tv_third_price;

    /**
     * Hidden until the first change-stat result with a positive up or down count arrives.
     */
    @BindView(R.id.coin_change_change_container)
    View coin_change_change_container;

    @BindView(R.id.up_down_rate_view)
    UpDownRateView up_down_rate_view;

    @BindView(R.id.tv_up_desc)
    TextView tv_up_desc;

    @BindView(R.id.tv_down_desc)
    TextView tv_down_desc;

    @BindView(R.id.ll_name)
    View ll_name;

    /**
     * Its Integer tag (0, 1 or 2) stores the price column's place in the sort cycle.
     */
    @BindView(R.id.ll_price)
    View ll_price;

    @BindView(R.id.iv_sort_price)
    ImageView iv_sort_price;

    /**
     * Its Integer tag stores the change column's place in the sort cycle, in the same way as
     * ll_price.
     */
    @BindView(R.id.ll_rise_rank)
    View ll_rise_rank;

    @BindView(R.id.iv_sort_rise_rank)
    ImageView iv_sort_rise_rank;

    /**
     * The change column's header, which the tab handlers relabel to match the field it sorts.
     */
    @BindView(R.id.tv_rise_rank)
    TextView tv_rise_rank;

    @BindView(R.id.tv_market_sort)
    TextView tv_market_sort;

    @BindView(R.id.tv_rise_sort)
    TextView tv_rise_sort;

    @BindView(R.id.tv_down_sort)
    TextView tv_down_sort;

    @BindView(R.id.tv_turnover_rate_sort)
    TextView tv_turnover_rate_sort;

    @BindView(R.id.tv_total_volume)
    TextView tv_total_volume;

    @BindView(R.id.tv_hot)
    TextView tv_hot;

    /**
     * Shows the current top-N filter: set from preferences at start and to the chosen action after
     * a popup selection.
     */
    @BindView(R.id.tv_top_sort)
    TextView tv_top_sort;
}
