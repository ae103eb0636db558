/*
 * Loads four quote requests for one trading pair or coin and shows them: a list of large deals, a
 * deal-flow chart, a daily flow history and a 15-minute flow breakdown. onViewCreated reads the
 * arguments from newInstance, builds the adapter and the CoinFundLayout header, then calls
 * fetchQuote, which fires all four requests in parallel and handles each reply on the main thread
 * in whatever order it arrives. Each request that fails or returns nothing sets its own flag, and
 * showEmpty shows the page-wide empty or retry view only once all four are set. A PairRefreshEvent
 * changes the ids and refetches at once if the fragment is visible; otherwise it defers the
 * refetch through isRefresh until setUserVisibleHint(true). onCreateView and setUserVisibleHint
 * both pass through the FragmentAspectj analytics aspect, using join point parts built once in the
 * static initializer.
 */
package io.ixrizo.community.ui.market.fund;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.event.PairRefreshEvent;
import io.ixrizo.community.json.quote.FundFlowsDataJson;
import io.ixrizo.community.json.quote.FundFlowsHistoryDataJson;
import io.ixrizo.community.json.quote.FundHugeDealsDataJson;
import io.ixrizo.community.json.quote.FundHugeDealsJson;
import io.ixrizo.community.json.quote.FundinutesDistributionDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CoinFundFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    public static final String INTENT_XCH_PAIR_ID = "xch_pair_id";
    public static final String INTENT_XCH_COIN_ID = "coin_tid";
    public static final String INTENT_TAG_NAME = "tagName";

    // Join point descriptors used by the analytics aspect
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;
    private static JoinPoint.StaticPart setUserVisibleHintStaticPart = null;

    /**
     * Filled by CoinFundFragment_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.progressSelf)
    View progressSelf;

    /**
     * Header above the deals list that holds the three charts and its own empty panel; it is null
     * until onViewCreated runs.
     */
    CoinFundLayout coinFundLayout;
    /**
     * Lists at most ten large deals below the header.
     */
    private MakeMonitoringAdapter adapter;
    private String cursor;
    private String xch_pair_id;
    private String coin_tid;
    private String tagName;
    /**
     * One flag per request, set when that request fails or returns nothing. When all four are
     * true, showEmpty takes over the page; isEmptyError then chooses a retry view over a plain
     * empty view.
     */
    boolean isEmptyMonitoring;
    boolean isEmptyFlowByPrice;
    boolean isEmptyFlowHistory;
    boolean isEmptyFlowEndency;
    boolean isEmptyError;
    /**
     * Set by showEmptyMonitoring once any chart request has succeeded, so an empty large-deals
     * reply that arrives later can still show the header's empty panel.
     */
    boolean isStopNet;
    /**
     * Marks a pair change that arrived while the fragment was hidden, so that the next visible
     * hint refetches.
     */
    private boolean isRefresh = false;
    private boolean isVisibleToUser;
    QuoteApi quoteApi = new QuoteApi();

    static {
        initStaticParts();
    }

    /**
     * Builds the static join point parts for the two intercepted methods once; each call then
     * passes its part to Factory.makeJP.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("CoinFundFragment.java", CoinFundFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.market.fund.CoinFundFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 61);
        setUserVisibleHintStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.market.fund.CoinFundFragment",
                "boolean", "isVisibleToUser", "", "void"), 221);
    }

    /**
     * Any of the ids may be null; a tag-type PairRefreshEvent also clears the pair id later on.
     */
    public static CoinFundFragment newInstance(String xch_pair_id, String coin_tid, String tagName) {
        CoinFundFragment fragment = new CoinFundFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_XCH_PAIR_ID, xch_pair_id);
        bundle.putString(INTENT_TAG_NAME, tagName);
        bundle.putString(INTENT_XCH_COIN_ID, coin_tid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The real body of onCreateView, run by OnCreateViewClosure when the aspect proceeds; it
     * inflates the layout without attaching it to the container.
     */
    static final View onCreateViewBody(CoinFundFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_coin_fund, null);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The state array order (fragment, inflater, container, bundle, join point) must match the
        // casts in OnCreateViewClosure.run, and the aspect returns the inflated View.
        try {
            // The view is inflated through the analytics aspect
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewClosure(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Lets any throwable from the aspect, checked ones included, propagate unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * The order matters: the adapter exists before the header is added, the arguments are read
     * before they are passed to the header, and fetchQuote comes last because it touches the
     * adapter, the header and the bound views. getArguments must be non-null, so the fragment has
     * to be created through newInstance.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MakeMonitoringAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh and load-more are off, so data reloads only through fetchQuote.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        Bundle bundle = getArguments();
        xch_pair_id = bundle.getString(INTENT_XCH_PAIR_ID);
        coin_tid = bundle.getString(INTENT_XCH_COIN_ID);
        tagName = bundle.getString(INTENT_TAG_NAME);
        coinFundLayout = new CoinFundLayout(getContext());
        adapter.addHeaderView(coinFundLayout);
        coinFundLayout.setXch_pair_id(xch_pair_id);
        coinFundLayout.setCoin_tid(coin_tid);
        fetchQuote();
    }

    /**
     * Resets every flag (isRefresh included), clears the list, shows the spinner and hides all
     * panels before the four requests start, so a repeat call starts from a clean state.
     */
    private void fetchQuote() {
        isEmptyMonitoring = false;
        isEmptyFlowByPrice = false;
        isEmptyFlowHistory = false;
        isEmptyFlowEndency = false;
        isEmptyError = false;
        isStopNet = false;
        isRefresh = false;
        if (adapter != null) adapter.clear();
        progressSelf.setVisibility(View.VISIBLE);
        coinFundLayout.setVisibilityCoinFund(View.GONE);
        coinFundLayout.setVisibilityEmpty(View.GONE);
        empty_view.setVisibility(View.GONE);
        //盯盘墙
        quoteApi.xchPairHugeDeals(xch_pair_id, coin_tid, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FundHugeDealsDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isEmptyMonitoring = true;
                        isEmptyError = true;
                        showEmpty();
                    }

                    @Override
                    public void onNext(FundHugeDealsDataJson fundHugeDealsDataJson) {
                        // Keeps at most the first ten deals: 25 deals become subList(0, 10),
                        // indexes 0 to 9, while 7 deals are all kept.
                        if (fundHugeDealsDataJson != null && fundHugeDealsDataJson.deals != null && fundHugeDealsDataJson.deals.size() > 0) {
                            empty_view.setVisibility(View.GONE);
                            coinFundLayout.setMonitoringTag(tagName);
                            // The rate is set on the adapter before setData so the rows are drawn
                            // with it.
                            adapter.usd_cny_rate = fundHugeDealsDataJson.usd_cny_rate;
                            List<FundHugeDealsJson> list = new ArrayList<>();
                            if (fundHugeDealsDataJson.deals.size() > 10) {
                                list.addAll(fundHugeDealsDataJson.deals.subList(0, 10));
                            } else {
                                list.addAll(fundHugeDealsDataJson.deals);
                            }
                            adapter.setData(list);
                            progressSelf.setVisibility(View.GONE);
                        } else {
                            isEmptyMonitoring = true;
                            showEmpty();
                            if (isStopNet) {
                                coinFundLayout.setVisibilityEmpty(View.VISIBLE);
                            }
                        }
                    }
                });
        //流向图
        quoteApi.xchPairDealDistribution(xch_pair_id, coin_tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FundFlowsDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isEmptyFlowByPrice = true;
                        isEmptyError = true;
                        showEmpty();
                    }

                    @Override
                    public void onNext(FundFlowsDataJson fundHugeDealsDataJson) {
                        // Flows are accepted only with a positive usd_cny_rate; a rate of zero or
                        // below counts as empty.
                        if (fundHugeDealsDataJson != null && fundHugeDealsDataJson.flows != null && fundHugeDealsDataJson.flows.usd_cny_rate > 0) {
                            empty_view.setVisibility(View.GONE);
                            coinFundLayout.setFlows(fundHugeDealsDataJson.flows);
                            progressSelf.setVisibility(View.GONE);
                            // Records that a chart is shown, and reveals the header's empty panel
                            // if large deals already came back empty.
                            showEmptyMonitoring();
                        } else {
                            isEmptyFlowByPrice = true;
                            showEmpty();
                        }
                    }
                });

        //流向图历史
        quoteApi.xchPairDailyDealDistribution(xch_pair_id, coin_tid, null, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FundFlowsHistoryDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isEmptyFlowHistory = true;
                        isEmptyError = true;
                        showEmpty();
                    }

                    @Override
                    public void onNext(FundFlowsHistoryDataJson fundHugeDealsDataJson) {
                        // History is accepted if either flows or sums is non-empty.
                        if (fundHugeDealsDataJson != null && ((fundHugeDealsDataJson.flows != null && fundHugeDealsDataJson.flows.size() > 0)
                                                              || (fundHugeDealsDataJson.sums != null && fundHugeDealsDataJson.sums.size() > 0))) {
                            empty_view.setVisibility(View.GONE);
                            coinFundLayout.setHistory(fundHugeDealsDataJson);
                            progressSelf.setVisibility(View.GONE);
                            showEmptyMonitoring();
                        } else {
                            isEmptyFlowHistory = true;
                            showEmpty();
                        }
                    }
                });

        //流向图过去
        quoteApi.xchPairDealMinutesDistribution(xch_pair_id, coin_tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FundinutesDistributionDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isEmptyFlowEndency = true;
                        isEmptyError = true;
                        showEmpty();
                    }

                    @Override
                    public void onNext(FundinutesDistributionDataJson fundHugeDealsDataJson) {
                        // Needs a non-empty minutes_15 list; the rate is passed along with the
                        // list.
                        if (fundHugeDealsDataJson != null && fundHugeDealsDataJson.minutes_15 != null && fundHugeDealsDataJson.minutes_15.size() > 0) {
                            empty_view.setVisibility(View.GONE);
                            coinFundLayout.setMinutes_15(fundHugeDealsDataJson.usd_cny_rate, fundHugeDealsDataJson.minutes_15);
                            progressSelf.setVisibility(View.GONE);
                            showEmptyMonitoring();
                        } else {
                            isEmptyFlowEndency = true;
                            showEmpty();
                        }
                    }
                });
    }

    /**
     * Calls super, records visibility, and refetches only if a pair change was deferred;
     * fetchQuote then clears isRefresh. The finally block reports to the aspect even if the fetch
     * throws.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint joinPoint = Factory.makeJP(setUserVisibleHintStaticPart, this, this,
                    Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                this.isVisibleToUser = isVisibleToUser;
                if (isVisibleToUser && isRefresh) {
                    fetchQuote();
                }
            } finally {
                // Report the visibility change to the analytics aspect
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * A tag event clears the pair id and uses the event id as the coin id. Otherwise only the pair
     * id is replaced and the old coin id is kept. For example, isTag with id "x" gives pair null
     * and coin "x".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pairRefreshEvent(PairRefreshEvent pairRefreshEvent) {
        if (pairRefreshEvent.isTag) {
            xch_pair_id = null;
            coin_tid = pairRefreshEvent.id;
        } else {
            xch_pair_id = pairRefreshEvent.id;
        }
        coinFundLayout.setXch_pair_id(xch_pair_id);
        coinFundLayout.setCoin_tid(coin_tid);
        // Refetch now if visible; otherwise wait for setUserVisibleHint(true).
        if (isVisibleToUser) {
            fetchQuote();
        } else {
            isRefresh = true;
        }
    }

    /**
     * Hides the spinner on every call, even while other requests are still pending. For example,
     * with three sections empty and one pending, only the spinner goes away. The page-wide view
     * appears only when all four are flagged.
     */
    private void showEmpty() {
        progressSelf.setVisibility(View.GONE);
        if (isEmptyMonitoring && isEmptyFlowHistory && isEmptyFlowByPrice && isEmptyFlowEndency) {
            empty_view.setVisibility(View.VISIBLE);
            // The header's own empty panel is hidden while the page-wide view covers the page.
            coinFundLayout.setVisibilityEmpty(View.GONE);
            if (isEmptyError) {
                // Retry calls fetchQuote, which resets every flag and requests everything again.
                empty_view.showError(new EmptyView.OnErrorClickListener() {
                    @Override
                    public void onErrorClick() {
                        fetchQuote();
                    }
                });
            } else {
                empty_view.showEmpty();
            }
        }
    }

    private void showEmptyMonitoring() {
        // Marks that at least one chart has shown data, so the header stays in use.
        isStopNet = true;
        if (isEmptyMonitoring) {
            coinFundLayout.setVisibilityEmpty(View.VISIBLE);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // declared RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
