/*
 * Shows a ranked list of exchanges from the quote API, with a filter popup that switches the sort
 * key between "hot" and "volume". View creation passes through the analytics aspect: onCreateView
 * wraps onCreateViewAround in a closure, and onCreateViewAround inflates and binds the views.
 * onViewCreated then wires the refresh layout, the adapter, the first fetch and the popup. A fetch
 * runs again on pull-to-refresh, on an error retry, on a filter pick, when the pager marks the
 * page visible, and when the page is unhidden while visible. The click, hidden and visibility
 * handlers each build a join point and report it to an aspect inside a finally block.
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.ExchangeDailyTopsDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.MarketFilterNewsWindow;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 交易所排行
 * ===============================
 */
public class ExchangeRankFragment extends BaseFragment {
    /**
     * Each of the four static parts describes the signature of one intercepted method. They stay
     * null until ajc$preClinit runs from the static initializer.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    private static JoinPoint.StaticPart ajc$tjp_3 = null;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    ExchangeRankAdapter adapter;
    /**
     * Each fragment instance owns its own QuoteApi.
     */
    QuoteApi quoteApi = new QuoteApi();
    private MarketFilterNewsWindow mPopupwindow;//弹窗
    /**
     * The sort key sent with every fetch. It starts as "hot", which is the filter entry with id 1,
     * the only one built with true in initNameFilterData.
     */
    private String sort_key = "hot";

    static {
        // Runs once when the class loads, so the join point parts exist before the first
        // onCreateView.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ExchangeRankFragment.java", ExchangeRankFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.market.ExchangeRankFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 41);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "io.ixrizo.community.ui.market.ExchangeRankFragment",
                "android.view.View", "view", "", "void"), 66);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.market.ExchangeRankFragment",
                "boolean", "hidden", "", "void"), 69);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.market.ExchangeRankFragment",
                "boolean", "isVisibleToUser", "", "void"), 76);
    }

    public static ExchangeRankFragment newInstance() {
        ExchangeRankFragment fragment = new ExchangeRankFragment();
        return fragment;
    }

    /**
     * Holds the real body of onCreateView. The closure calls it when the aspect proceeds.
     * Inflating with a null root means no layout params come from the container. ButterKnife must
     * bind empty_view, refreshLayout and the ll_filter click here, before onViewCreated uses them.
     */
    static final View onCreateViewAround(ExchangeRankFragment fragment, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fragment_exchange_rank, null);
        ButterKnife.bind(fragment, view);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        try {
            // The join point carries the three original arguments. The array built next must keep
            // the order that the closure's casts expect.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            // The aspect receives the closure linked to its join point, and the object it returns
            // is cast to View. The flag value is passed through unchanged.
            return (View) aspectj.fragmentOnCreateViewMethod(new ExchangeRankFragment$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // This rethrows anything the aspect throws, checked or not, without declaring it.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pull-to-refresh is used, which is why onLoadMore below is empty.
        refreshLayout.setEnableLoadmore(false);
        adapter = new ExchangeRankAdapter(getActivity());
        refreshLayout.setAdapter(adapter);
        // Loads the list as soon as the views and adapter exist, so the page is not empty before
        // the first visibility change.
        fetchTopExchanges();
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTopExchanges();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // mPopupwindow stays null until this point, and the filter click depends on it.
        createPopupwindow();
    }

    @OnClick(R.id.ll_filter)
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, view);
            try {
                // Shows the filter popup anchored to the clicked view.
                mPopupwindow.showPopupwindow(view);
            } finally {
                // The click is reported in finally, so it is recorded even if showing the popup
                // throws.
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Refetches only when the page is revealed and the pager also marks it visible.
                // Unhiding a page that is off-screen in the pager does not fetch.
                if (!hidden && getUserVisibleHint()) {
                    fetchTopExchanges();
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // Each time the pager makes this page visible, the list reloads. Hiding the page
                // does nothing.
                if (isVisibleToUser) {
                    fetchTopExchanges();
                }
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void fetchTopExchanges() {
        // The first argument is passed as -1. Results are observed on the main thread because
        // every callback below touches views.
        quoteApi.exchangeDailyTops(-1, sort_key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ExchangeDailyTopsDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The refresh spinner is stopped on both the error path and the data path.
                        refreshLayout.finishRefresh();
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        empty_view.setVisibility(View.VISIBLE);
                        // The error view's retry click starts the same fetch again, with the
                        // current sort_key.
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                fetchTopExchanges();
                            }
                        });
                    }

                    @Override
                    public void onNext(ExchangeDailyTopsDataJson tagListJson) {
                        refreshLayout.finishRefresh();

                        // A null response or an empty list shows the empty state. Otherwise the
                        // adapter's data is replaced.
                        if (tagListJson != null && !tagListJson.list.isEmpty()) {
                            empty_view.setVisibility(View.GONE);
                            adapter.setData(tagListJson.list);
                            // Jumps back to the top so that, after a sort change, the list starts
                            // from the first rank.
                            refreshLayout.getRecyclerView().scrollToPosition(0);
                        } else {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showEmpty();
                        }

                    }
                });
    }

    /**
     * 选中类别
     */
    private void checkItem(int position) {
        // The popup closes before the sort key changes and the list reloads.
        mPopupwindow.dismiss();
        // Guards against a position outside the two entries. An out-of-range position, or an id
        // other than 1 or 2, keeps the old sort_key but still refetches.
        if (nameFilterList != null && nameFilterList.size() > position) {
            MarketFilterNewsWindow.NameFilterJson nameFilterJson = nameFilterList.get(position);
            switch (nameFilterJson.id) {
                case 1:
                    sort_key = "hot";
                    break;
                case 2:
                    sort_key = "volume";
                    break;
            }
        }
        // This fetches even when the picked sort key is unchanged.
        fetchTopExchanges();

    }

    /**
     * 初始化名称过滤控件
     */
    private List<MarketFilterNewsWindow.NameFilterJson> nameFilterList = new ArrayList<>();

    private void initNameFilterData() {
        // Clearing first keeps exactly two entries if the popup is ever rebuilt.
        nameFilterList.clear();
        nameFilterList.add(new MarketFilterNewsWindow.NameFilterJson(1, "热门", true));
        nameFilterList.add(new MarketFilterNewsWindow.NameFilterJson(2, "成交量", false));
    }

    /**
     * 创建筛选弹窗
     */
    private PopupWindow createPopupwindow() {
        initNameFilterData();

        // The popup gets the same list instance that checkItem indexes, so the callback's position
        // maps to these entries.
        mPopupwindow = new MarketFilterNewsWindow(getContext(), nameFilterList);

        mPopupwindow.setOnMarketFilterCheckCallback(new MarketFilterNewsWindow.OnMarketFilterCheckCallback() {
            @Override
            public void checkItem(int position) {
                // The qualified call reaches the fragment's checkItem. A plain call would call
                // this callback method again and recurse.
                ExchangeRankFragment.this.checkItem(position);
            }
        });

        // onViewCreated ignores the returned window and uses the field.
        return mPopupwindow;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked throwable passes out
        // unchecked. Writing "throw rethrow$(...)" at callers makes that path end the method.
        throw (T) thrown;
    }

}
