/*
 * Shows the user's watchlist of trading pairs under a header with total asset value and daily
 * change. When the watchlist is empty, it shows instead a panel of recommended pairs, one
 * screenful at a time. fetchQuote starts an asset request and a portfolio request together. A
 * non-empty portfolio is sorted by the current key and shown with a trailing type-1 row, while an
 * empty one triggers getRecPairs. Lifecycle callbacks, visibility changes, swipe-to-refresh and
 * EventBus events all lead to fetchQuote, and each successful portfolio load schedules another
 * five seconds later until the page is paused, hidden or no longer user-visible. onCreateView,
 * onClick, onHiddenChanged, setUserVisibleHint and onResume each build an AspectJ join point and
 * pass it to a runtime aspect around or after their own work.
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.asset.AssetApi;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.assets.AssetsDataJson;
import io.ixrizo.community.json.quote.QuotePairDataJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.json.quote.QuotePortfolioDataJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.market.assets.AssetsActivity;
import io.ixrizo.community.ui.post.event.MarketRefreshEvent;
import io.ixrizo.community.ui.post.event.MarketTopRefreshEvent;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHSwipeRefreshLayout;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MarketSelfFragment extends BaseFragment {

    /**
     * Static descriptions of the five intercepted methods, filled once by initJoinPoints from the
     * static initializer; each call then builds its own join point from one of them.
     */
    private static JoinPoint.StaticPart onCreateViewPart = null;
    private static JoinPoint.StaticPart onClickPart = null;
    private static JoinPoint.StaticPart onHiddenChangedPart = null;
    private static JoinPoint.StaticPart setUserVisibleHintPart = null;
    private static JoinPoint.StaticPart onResumePart = null;

    static {
        initJoinPoints();
    }

    /**
     * Current sort key: mktcap keeps the server's order, while price and changepct24hour sort
     * locally. curKeyDire is -1 for descending and 1 for ascending, and the comparators multiply
     * by it.
     */
    private String curKey = "mktcap";
    private int curKeyDire = -1;
    QuoteApi quoteApi = new QuoteApi();
    private AssetApi assetApi = new AssetApi();
    @BindView(R.id.ll_header)
    View ll_header;
    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_name_left)
    TextView tv_name_left;
    @BindView(R.id.tv_rise_drop_right)
    TextView tv_rise_drop_right;
    @BindView(R.id.tv_price_middle)
    TextView tv_price_middle;

    @BindView(R.id.ll_price) View ll_price;
    @BindView(R.id.ll_rise_rank) View ll_rise_rank;

    @BindView(R.id.iv_sort_price)
    ImageView iv_sort_price;

    @BindView(R.id.iv_sort_rise_rank)
    ImageView iv_sort_rise_rank;

    @BindView(R.id.swipeRefreshLayout)
    BHSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    @BindView(R.id.layout_header)
    View layout_header;
    @BindView(R.id.ll_empty_market)
    View ll_empty_market;
    @BindView(R.id.tv_ok)
    TextView tv_ok;
    @BindView(R.id.empty_refreshlayout)
    BHRefreshLayout empty_refreshlayout;

    /**
     * itemCount is how many recommendation rows fit on screen, set by
     * resetEmptyRefreshlayoutHeight; currentIndex is the next position in recPairItems to show.
     * getRecPairs zeroes both first, which turns the batch button into a no-op until a response
     * arrives.
     */
    private int itemCount;
    private int currentIndex;//记录位置

    MarketSimpleAdapter adapter;
    private MarketSimpleEmptyAdapter emptyAdapter;
    @BindView(R.id.tv_asset)
    TextView tv_asset;
    @BindView(R.id.tv_percent)
    TextView tv_percent;
    @BindView(R.id.img_self_landscape)
    View img_self_landscape;
    /**
     * Price currency passed to every portfolio request.
     */
    private String curSymbol = "CNY";
    private double total_value;

    private List<String> pairIds = new ArrayList<>();//顶部自选数据id
    /** The pending asset, portfolio and recommendation requests, dropped with the view. */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * recPairItems holds the full recommendation list that the batch button pages through.
     * isChooseSelf is cleared when recommendations load and set again when the confirm button
     * triggers a portfolio refetch.
     */
    private List<QuotePairJson> recPairItems = new ArrayList<>();
    private boolean isChooseSelf = true;

    public MarketSelfFragment() {
    }

    /**
     * Builds each static part from the method's modifiers, name, declaring type, parameter types
     * and names, and return type, so a per-call join point only has to add the target and the
     * arguments.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MarketSelfFragment.java", MarketSelfFragment.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.market.MarketSelfFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 108);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.MarketSelfFragment",
                        "android.view.View", "view", "", "void"), 139);
        onHiddenChangedPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.market.MarketSelfFragment",
                        "boolean", "hidden", "", "void"), 299);
        setUserVisibleHintPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.market.MarketSelfFragment",
                        "boolean", "isVisibleToUser", "", "void"), 313);
        onResumePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "io.ixrizo.community.ui.market.MarketSelfFragment", "", "", "",
                        "void"), 322);
    }

    public static MarketSelfFragment newInstance() {
        MarketSelfFragment fragment = new MarketSelfFragment();
        return fragment;
    }

    static final View createViewBody(MarketSelfFragment fragment, LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_market_self, null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Packs the fragment, the three arguments and the join point into a closure in the order
        // CreateViewClosure.run reads them, then lets FragmentAspectj run around it; the object it
        // returns is the inflated view. Any throwable, checked or not, passes through rethrow
        // unchanged.
        try {
            JoinPoint point = Factory.makeJP(onCreateViewPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewClosure(args)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sort header stays hidden until a non-empty portfolio arrives in fetchQuote's onNext.
        ll_header.setVisibility(View.GONE);
        resetWidth();
        // The inner list neither pulls to refresh nor loads more. Pull-to-refresh belongs to
        // swipeRefreshLayout, whose spinner is turned off by the asset request.
        refreshLayout.setEnableLoadmore(false);
        adapter = new MarketSimpleAdapter(getActivity(), true);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchQuote(curSymbol);
            }
        });
        swipeRefreshLayout.bindAppBarLayout(appbar);
        img_self_landscape.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.ll_my_asset,
            R.id.tv_name_left, R.id.ll_price, R.id.ll_rise_rank,
            R.id.tv_ok, R.id.tv_self_add, R.id.tv_update_batch, R.id.img_self_landscape})
    public void onClick(View view) {
        // The join point is built before the switch and the aspect is called in finally, so the
        // click is reported even when a case returns early.
        try {
            JoinPoint point = Factory.makeJP(onClickPart, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.tv_name_left:
                        // Going back to mktcap needs a refetch, because the local sorts have
                        // reordered the shown list and only the server response carries the
                        // original order. Tapping it while already on mktcap does nothing.
                        if (!TextUtils.equals(curKey, "mktcap")) {
                            resetStatus();
                            curKey = "mktcap";
                            curKeyDire = -1;
                            fetchQuote(curSymbol);
                        }
                        break;
                    case R.id.img_self_landscape:
                        // A size above 1 means at least one real pair besides the trailing type-1
                        // row; that row is dropped from the copy passed to the landscape screen.
                        if (adapter.getData().size() > 1) {
                            List<QuotePairJson> data = new ArrayList<>(adapter.getData().subList(0, adapter.getData().size() - 1));
                            MarketSelfLandscapeActivity.open(getActivity(), data);
                        }
                        break;
                    case R.id.tv_self_add:
                        SearchActivity.open(getActivity(), true, 3);
                        break;
                    case R.id.tv_update_batch:
                        // Takes the next itemCount pairs, wrapping to the start at the end of the
                        // list. Example with 10 pairs and itemCount 3: from index 3 it shows 3,4,5
                        // and leaves currentIndex at 6. The next tap shows 6,7,8, and on the tap
                        // after that 9+3 > 10, so it refetches recommendations.
                        if (!recPairItems.isEmpty() && itemCount > 0) {
                            // Running past the end refetches rather than wrapping, and getRecPairs
                            // restarts from index 0 with the fresh list.
                            if (currentIndex + itemCount > recPairItems.size()) {
                                getRecPairs();
                            } else {
                                List<QuotePairJson> recPairs = new ArrayList<>();
                                for (int i = 0; i < itemCount; i++) {
                                    if (currentIndex >= recPairItems.size()) {
                                        currentIndex = 0;
                                    }
                                    recPairs.add(recPairItems.get(currentIndex));
                                    currentIndex += 1;
                                }
                                emptyAdapter.setData(recPairs);
                                resetOkState(false);
                            }
                        }
                        break;
                    case R.id.tv_ok:
                        // Acts only while the button is selected, which resetOkState sets when any
                        // shown recommendation is in the portfolio. After recommendations load,
                        // isChooseSelf is false, so the first confirm with a toggled pair sets it
                        // true and refetches. If that refetch still finds an empty portfolio,
                        // getRecPairs clears the flag again.
                        if (tv_ok.isSelected()) {
                            if (pairIds == null || pairIds.isEmpty() || isChooseSelf) {
                                ToastUtil.showLENGTH_SHORT("请先添加一个自选");
                                return;
                            }
                            isChooseSelf = true;
                            fetchQuote(curSymbol);
                        }
                        break;
                    case R.id.ll_price:
                        // The tag holds this column's last direction: 0 unset, 1 descending, 2
                        // ascending. It is read before resetStatus zeroes both tags, so repeated
                        // taps alternate descending, ascending, descending. Switching to the other
                        // column and back starts again at descending.
                        int tag = 0;
                        if (view.getTag() instanceof Integer) {
                            tag = (Integer) view.getTag();
                        }
                        curKey = "price";
                        resetStatus();
                        if (tag == 0 || tag == 2) {
                            //降序
                            view.setTag(1);
                            iv_sort_price.setImageResource(R.drawable.ic_market_arrow_bottom);
                            curKeyDire = -1;
                        } else if (tag == 1) {
                            //升序
                            view.setTag(2);
                            iv_sort_price.setImageResource(R.drawable.ic_market_arrow_top);
                            curKeyDire = 1;
                        }
                        // Re-sorts the list already shown, with no network call.
                        sort();
                        break;
                    case R.id.ll_rise_rank:
                        // Same tag cycle as the price column, keyed on changepct24hour.
                        tag = 0;
                        if (view.getTag() instanceof Integer) {
                            tag = (Integer) view.getTag();
                        }
                        curKey = "changepct24hour";
                        resetStatus();
                        if (tag == 0 || tag == 2) {
                            //降序
                            view.setTag(1);
                            iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow_bottom);
                            curKeyDire = -1;
                        } else if (tag == 1) {
                            //升序
                            view.setTag(2);
                            iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow_top);
                            curKeyDire = 1;
                        }
                        sort();
                        break;
                    case R.id.ll_my_asset:
                        // Guests go through login first. The callback reports the click and opens
                        // the assets screen only after a successful login, which is what a
                        // signed-in user gets at once.
                        if (AccountManager.getInstance().getAccount().isGuest()) {
                            LoginActivity.open(getActivity(), 100, new LoginSuccessCallback() {
                                @Override
                                public void loginSuccess() {
                                    ReportManager.getInstance().clickAsset(total_value);
                                    AssetsActivity.open(getActivity());
                                }
                            });
                        } else {
                            ReportManager.getInstance().clickAsset(total_value);
                            AssetsActivity.open(getActivity());
                        }
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns both sortable columns to the neutral arrow and tag 0; the tapped column then sets
     * its own tag and arrow right after this call.
     */
    private void resetStatus() {
        ll_price.setTag(0);
        ll_rise_rank.setTag(0);
        iv_sort_price.setVisibility(View.VISIBLE);
        iv_sort_rise_rank.setVisibility(View.VISIBLE);
        iv_sort_price.setImageResource(R.drawable.ic_market_arrow);
        iv_sort_rise_rank.setImageResource(R.drawable.ic_market_arrow);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAll(MarketRefreshEvent event) {
        // Only the page the user sees reacts. The spinner, scroll to top and fetch run 300 ms
        // after the app bar is told to expand, and the spinner is cleared by the asset request's
        // onNext or onError.
        if (getUserVisibleHint()) {
            appbar.setExpanded(true);
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    refreshLayout.getRecyclerView().scrollToPosition(0);
                    fetchQuote(curSymbol);
                }
            }, 300);
        }
    }

    /**
     * 无自选的情况更新顶部ok状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void justRefresh(MarketTopRefreshEvent event) {
        // Pair toggles matter only while the recommendation panel is visible. The id is added to
        // pairIds or removed from it, the matching rows in emptyAdapter get in_portfolio from
        // that, and resetOkState re-evaluates the confirm button. Example: an event for a pair not
        // yet in pairIds adds it and marks its row true; a second event for it removes it and
        // marks it false.
        if (ll_empty_market.getVisibility() == View.VISIBLE) {
            if (event != null && !TextUtils.isEmpty(event.pair_id) && pairIds != null) {
                if (pairIds.contains(event.pair_id)) {
                    pairIds.remove(event.pair_id);
                } else {
                    pairIds.add(event.pair_id);
                }
                if (emptyAdapter.getData() != null) {
                    for (QuotePairJson pair : emptyAdapter.getData()) {
                        if (TextUtils.equals(pair.xch_pair_id, event.pair_id)) {
                            if (pairIds.contains(event.pair_id)) {
                                pair.in_portfolio = true;
                            } else {
                                pair.in_portfolio = false;
                            }
                        }
                    }
                }
                resetOkState(false);
            }
        }
        // Whether or not the panel is shown, an event asking for a refresh refetches when this
        // page is the visible one.
        if (event != null && event.isNeedRefresh) {
            if (getUserVisibleHint()) {
                fetchQuote(curSymbol);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginState(LoginStateChangeEvent event) {
        // A login state change alters whose assets and portfolio apply, so both are refetched.
        fetchQuote(curSymbol);
    }

    private boolean isHidden;
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(onHiddenChangedPart, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Stored for onResume and pollingToRefresh. Showing the page while it is
                // user-visible fetches at once; any other change removes the pending poll.
                isHidden = hidden;
                if (!hidden && getUserVisibleHint()) {
                    fetchQuote(curSymbol);
                } else {
                    cancelPolling();
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint point = Factory.makeJP(setUserVisibleHintPart, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // Fetches only when the page becomes visible after the fragment has resumed, and
                // onResume covers the opposite order. Becoming invisible stops polling.
                if (isVisibleToUser && isResumed()) {
                    fetchQuote(curSymbol);
                } else {
                    cancelPolling();
                }
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(onResumePart, this, this);
            try {
                super.onResume();
                // Needs the page to be both not hidden and user-visible, the same conditions that
                // pollingToRefresh checks.
                if (!isHidden && getUserVisibleHint()) {
                    fetchQuote(curSymbol);
                }
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending poll. A request already in flight can still return, but
        // pollingToRefresh then fails its isResumed check and schedules nothing.
        cancelPolling();
    }

    /**
     * Starts the asset request and the portfolio request side by side, and neither waits for the
     * other. Both go into subscriptions so onDestroyView can drop them, and both deliver on the
     * main thread because their callbacks update views.
     */
    private void fetchQuote(String price_symbol) {
        //拉取接口
        subscriptions.add(assetApi.getMyAssets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AssetsDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AssetsDataJson assetsDataJson) {
                        // The spinner stops on the asset response, not on the portfolio one.
                        swipeRefreshLayout.setRefreshing(false);
                        if (assetsDataJson == null || assetsDataJson.assets == null) {
                            return;
                        }
                        // Shows the total in USD when the market unit is USD and in CNY otherwise.
                        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                            tv_asset.setText(BHUtils.getFormatUSDCNY(
                                    getActivity(), BHUtils.getCommaMoney(assetsDataJson.assets.total_values.USD)));
                        } else {
                            tv_asset.setText(BHUtils.getFormatUSDCNY(
                                    getActivity(), BHUtils.getCommaMoney(assetsDataJson.assets.total_values.CNY)));
                        }
                        // Only positive changes get a + sign. With the up-red setting on, rises
                        // use CR and falls CT_4; with it off the colors swap. A change of exactly
                        // 0 is then overridden to CT_3, so zero never shows a rise or fall color.
                        tv_percent.setText((assetsDataJson.assets.changepctday > 0 ? "+" : "")
                                + BHUtils.getPercent(assetsDataJson.assets.changepctday) + "%");
                        if (SettingManager.getInstance().getUpRed()) {
                            tv_percent.setTextColor(assetsDataJson.assets.changepctday > 0 ?
                                    getResources().getColor(R.color.CR) : getResources().getColor(R.color.CT_4));
                        } else {
                            tv_percent.setTextColor(assetsDataJson.assets.changepctday > 0 ?
                                    getResources().getColor(R.color.CT_4) : getResources().getColor(R.color.CR));
                        }
                        if (assetsDataJson.assets.changepctday == 0) {
                            tv_percent.setTextColor(getResources().getColor(R.color.CT_3));
                        }
                    }
                }));
        //拉取自选接口
        subscriptions.add(quoteApi
                .quoteMySelf(price_symbol)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuotePortfolioDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // An error keeps a list that is already shown; the retry view appears only
                        // when there is nothing to show.
                        if (adapter.getData().isEmpty()) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchQuote(curSymbol);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(QuotePortfolioDataJson getQuotePairResultJson) {
                        List<QuotePairJson> data = new ArrayList<>();
                        // A missing portfolio, a missing pairs list and an empty one all count as
                        // empty. The list is cleared, emptyAdapter is created once and reused, and
                        // getRecPairs fills the recommendation panel.
                        if (getQuotePairResultJson == null || getQuotePairResultJson.portfolio == null
                                || getQuotePairResultJson.portfolio.xch_pairs == null || getQuotePairResultJson.portfolio.xch_pairs.isEmpty()) {
                            //空视图
                            layout_header.setVisibility(View.GONE);
                            adapter.clear();
                            if (emptyAdapter == null) {
                                emptyAdapter = new MarketSimpleEmptyAdapter(getActivity());
                            }
                            empty_refreshlayout.setAdapter(emptyAdapter);
                            getRecPairs();
                            return;
                        }
                        layout_header.setVisibility(View.VISIBLE);
                        ll_empty_market.setVisibility(View.GONE);
                        empty_view.setVisibility(View.GONE);
                        ll_header.setVisibility(View.VISIBLE);
                        // Sorted by the current key before display. The type-1 row is appended
                        // after sorting so it always stays last, which sort() and the landscape
                        // click rely on when they drop the last element.
                        data.addAll(sort(getQuotePairResultJson.portfolio.xch_pairs));
                        QuotePairJson addQuotePair = new QuotePairJson();
                        addQuotePair.type = 1;
                        data.add(addQuotePair);
                        adapter.setData(data);
                        // Recommendation state left over from an earlier empty portfolio is
                        // discarded once real pairs exist.
                        if (emptyAdapter != null) {
                            emptyAdapter.clear();
                        }
                        if (pairIds != null) {
                            pairIds.clear();
                        }
                        // Every successful response while the page is shown schedules the next
                        // fetch, so polling continues until cancelPolling.
                        pollingToRefresh();
                    }
                }));
    }

    private void getRecPairs() {
        // Zeroing itemCount first makes the batch button a no-op until this request succeeds. Both
        // lists are recreated if null so the later add and clear calls have a list to work on.
        itemCount = 0;
        currentIndex = 0;
        if (recPairItems == null) {
            recPairItems = new ArrayList<>();
        }
        if (pairIds == null) {
            pairIds = new ArrayList<>();
        }
        // Fetches recommended pairs with every filter argument empty.
        subscriptions.add(quoteApi
                .quoteTagSearchPairs("", "", "", "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuotePairDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure replaces the panel with an error view whose retry repeats only
                        // this request.
                        ll_empty_market.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                getRecPairs();
                            }
                        });
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(QuotePairDataJson quotePairDataJson) {
                        // An empty result shows a message instead of the panel.
                        if (quotePairDataJson == null || quotePairDataJson.xch_pairs == null || quotePairDataJson.xch_pairs.isEmpty()) {
                            //无数据
                            ll_empty_market.setVisibility(View.GONE);
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty("暂无相关推荐行情");
                            return;
                        }
                        if (pairIds != null) {
                            pairIds.clear();
                        }
                        // Shows the panel, starts over with no toggled ids and an unselected
                        // confirm button, then replaces recPairItems with the new list.
                        ll_empty_market.setVisibility(View.VISIBLE);
                        isChooseSelf = false;
                        resetOkState(false);
                        empty_view.setVisibility(View.GONE);
                        pairIds.clear();
                        recPairItems.clear();
                        recPairItems.addAll(quotePairDataJson.xch_pairs);
                        // Sets itemCount to the number of rows that fit, never more than the pairs
                        // received, so the subList below stays in range; currentIndex then points
                        // at the first pair not yet shown.
                        resetEmptyRefreshlayoutHeight(quotePairDataJson.xch_pairs.size());
                        emptyAdapter.setData(quotePairDataJson.xch_pairs.subList(0, itemCount));
                        currentIndex = itemCount;
                        resetOkState(false);
                    }
                }));
    }

    /**
     * Sizes the recommendation list to whole rows. Example: a 2000 px screen, a 60 px status bar
     * and 393 dp = 1179 px at density 3 give remainHeight 2000 − 1239 = 761. Each row is 65 dp =
     * 195 px plus a 1 px divider, 196 px, so 761 / 196 = 3 rows and a height of 588. With only 2
     * pairs, the height is 392 and itemCount becomes 2. Refresh and load-more are off because the
     * batch button does the paging.
     */
    private void resetEmptyRefreshlayoutHeight(int backCount) {
        empty_refreshlayout.setEnableRefresh(false);
        empty_refreshlayout.setEnableLoadmore(false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) empty_refreshlayout.getLayoutParams();
        int otherHeight = UIUtils.getStatusHeightByDecor(getActivity()) + UIUtils.dpToPx(393);
        int remainHeight = UIUtils.getScreenHeight() - otherHeight;
        int unitHeight = UIUtils.dpToPx(65) + 1;//条目的分割线1px
        itemCount = remainHeight / unitHeight;
        if (backCount < itemCount) {
            params.height = backCount * unitHeight;
            itemCount = backCount;
        } else {
            params.height = itemCount * unitHeight;
        }
        empty_refreshlayout.setLayoutParams(params);
    }


    /**
     * The argument is only a starting value: the loop can turn it true, never false.
     * resetOkState(false) therefore leaves the confirm button selected exactly when some shown
     * recommendation has in_portfolio set. The adapter is redrawn so the rows match, and the text
     * and background colors follow the selection. While the button is not visible, only the first
     * setSelected runs.
     */
    private void resetOkState(boolean select) {
        tv_ok.setSelected(select);
        if (tv_ok != null && tv_ok.getVisibility() == View.VISIBLE) {
            if (emptyAdapter.getData() != null) {
                for (QuotePairJson pair : emptyAdapter.getData()) {
                    if (pair.in_portfolio) {
                        select = true;
                        break;
                    }
                }
            }
            emptyAdapter.notifyDataSetChanged();
            tv_ok.setSelected(select);
            tv_ok.setTextColor(select ? getResources().getColor(R.color.CB) : getResources().getColor(R.color.CT_3));
            tv_ok.setBackgroundColor(select ? getResources().getColor(R.color.CM) : getResources().getColor(R.color.CB));
        }
    }

    /**
     * Splits the row among the name, price and change columns in the ratio 2 : 1.5 : 1.5; width 0
     * lets the weights alone decide each size.
     */
    private void resetWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_name_left.getLayoutParams();
        params.width = 0;
        params.weight = 2.0f;
        tv_name_left.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) tv_price_middle.getLayoutParams();
        params.width = 0;
        params.weight = 1.5f;
        tv_price_middle.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) tv_rise_drop_right.getLayoutParams();
        params.width = 0;
        params.weight = 1.5f;
        tv_rise_drop_right.setLayoutParams(params);
    }

    private void pollingToRefresh() {
        // A fetch that returns after onPause, a hide or a page switch schedules nothing.
        if (getActivity() != null && swipeRefreshLayout != null && isResumed() && !isHidden && getUserVisibleHint()) {
            // Removing first keeps at most one pollingTask queued, so overlapping fetches cannot
            // stack up several 5-second timers.
            cancelPolling();
            swipeRefreshLayout.postDelayed(pollingTask, 5000);
        }
    }

    /**
     * Removes every queued pollingTask, and is skipped while swipeRefreshLayout is still null, as
     * it is before the view is bound.
     */
    private void cancelPolling() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(pollingTask);
        }
    }

    /**
     * A single shared instance, so removeCallbacks finds the exact Runnable that postDelayed
     * queued.
     */
    private Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            fetchQuote(curSymbol);
        }
    };

    @Override
    public void onDestroyView() {
        // Failures while detaching the recommendation rows are ignored so that subscriptions.clear
        // and super.onDestroyView still run. Clearing unsubscribes every pending request, so no
        // callback reaches the views of a destroyed layout, and the composite stays usable for a
        // later view.
        try {
            if (empty_refreshlayout != null) {
                empty_refreshlayout.getRecyclerView().getLayoutManager().removeAllViews();
            }
        } catch (Exception e) {
        }
        subscriptions.clear();
        super.onDestroyView();
    }


    private void sort() {
        //判断是否为空视图 or 自选列表视图
        //如果有自选的话则排序
        if (adapter.getData().size() > 1) {
            //去掉末尾的添加条目
            List<QuotePairJson> items = new ArrayList<>(adapter.getData().subList(0, adapter.getData().size() - 1));
            // Sorts a copy of the shown pairs without the trailing row. Pairs with no quote count
            // as smallest: with curKeyDire -1, prices 5, none, 9 become 9, 5, none, and with 1
            // they become none, 5, 9. Multiplying Float.compare by curKeyDire flips the natural
            // ascending order into descending.
            Collections.sort(items, new Comparator<QuotePairJson>() {
                @Override
                public int compare(QuotePairJson o1, QuotePairJson o2) {
                    if (o1.quote == null) {
                        return o2.quote == null ? 0 : -curKeyDire;
                    } else if (o2.quote == null) {
                        return curKeyDire;
                    }
                    if (TextUtils.equals(curKey, "price")) {
                        return Float.compare(o1.quote.price, o2.quote.price) * curKeyDire;
                    } else {
                        return Float.compare(o1.quote.changepct24hour, o2.quote.changepct24hour) * curKeyDire;
                    }
                }
            });
            // The trailing row is added back and the result replaces the adapter data;
            // recommendation state is cleared as in fetchQuote's success path.
            QuotePairJson addQuotePair = new QuotePairJson();
            addQuotePair.type = 1;
            items.add(addQuotePair);
            adapter.setData(items);
            if (emptyAdapter != null) {
                emptyAdapter.clear();
            }
            if (pairIds != null) {
                pairIds.clear();
            }
        }
    }

    /**
     * Sorts the given list in place with the same comparator as sort(), except that for mktcap it
     * returns the list untouched in server order.
     */
    private List<QuotePairJson> sort(List<QuotePairJson> items) {
        if (TextUtils.equals(curKey, "mktcap")) {
            return items;
        }
        Collections.sort(items, new Comparator<QuotePairJson>() {
            @Override
            public int compare(QuotePairJson o1, QuotePairJson o2) {
                if (o1.quote == null) {
                    return o2.quote == null ? 0 : -curKeyDire;
                } else if (o2.quote == null) {
                    return curKeyDire;
                }
                if (TextUtils.equals(curKey, "price")) {
                    return Float.compare(o1.quote.price, o2.quote.price) * curKeyDire;
                } else {
                    return Float.compare(o1.quote.changepct24hour, o2.quote.changepct24hour) * curKeyDire;
                }
            }
        });
        return items;
    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave through a method that does not declare
        // it. The RuntimeException return type lets callers write throw rethrow(e), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }

}
