/*
 * Lists fund flows across the coin market, pages through them with a cursor and can be sorted by
 * pure flow. initViews builds a FundFlowAdapter inside the refresh layout, wires refresh and
 * load-more to fetchData and loads the first page. fetchData sends the current order and cursor,
 * and clears the cursor on refresh. On the main thread it replaces or appends adapter rows,
 * updates the empty view and sets the load-more footer from has_more. Tapping the pure-flow header
 * flips the order and reloads from the first page.
 */
package io.ixrizo.community.ui.market.fund;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.CoinGlobalFlow;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 资金流向---- 币市资金流向
 */
public class FundFlowActivity extends BaseActivity {

    @BindView(R.id.ll_sticky)
    public View ll_sticky;
    @BindView(R.id.back)
    public View back;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.c_pure_flow)
    public TextView c_pure_flow;
    @BindView(R.id.refreshlayout)
    public BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    public EmptyView empty_view;

    /**
     * Paging token from the last non-null response. It is cleared at the start of every refresh.
     */
    private String cursor;
    /**
     * Sort direction sent to quoteCoinGlobalFlow. It is 0 until the first tap, after which it
     * alternates between 1 and -1.
     */
    private int order;

    private QuoteApi quoteApi;

    private FundFlowAdapter adapter;

    public static void open(Context context) {
        Intent intent = new Intent(context, FundFlowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fund_flow;
    }

    @Override
    protected void initViews() {
        tv_title.setText("资金流向");

        quoteApi = new QuoteApi();

        initScrollListener();
        adapter = new FundFlowAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(true);
            }

            @Override
            public void onLoadMore() {
                fetchData(false);
            }
        });

        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                    int last = mLayoutManager.findLastCompletelyVisibleItemPosition();
                }
            }
        });
        fetchData(true);
    }

    private void initScrollListener() {
    }

    @OnClick({R.id.back, R.id.c_pure_flow})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.c_pure_flow:
                // Taps trace 0 to 1, then 1 to -1, then -1 to 1. The arrow drawable is bottom for
                // 1 and top for -1.
                order = (order == 1 ? -1 : 1);
                c_pure_flow.setCompoundDrawablesWithIntrinsicBounds(0, 0, order == 1 ? R.drawable.ic_market_arrow_bottom : R.drawable.ic_market_arrow_top, 0);
                // Reloading as a refresh clears the cursor and replaces the list, so pages in the
                // old order are not mixed with the new one.
                fetchData(true);
                break;
        }
    }

    private void refreshHeader() {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();

        int first = mLayoutManager.findFirstVisibleItemPosition();
        if (first == 0) {
            ll_sticky.setVisibility(View.GONE);
        } else {
            ll_sticky.setVisibility(View.VISIBLE);
        }
    }


    private void fetchData(boolean isRefresh) {
        // Because the cursor is cleared before the request, it stays null if the refresh fails.
        if (isRefresh) {
            cursor = null;
        }
        quoteApi.quoteCoinGlobalFlow(order, cursor).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CoinGlobalFlow>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                // On refresh failure, the error view appears only when no rows are loaded, so an
                // earlier list stays visible. A failed load-more only marks the footer.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    if (adapter.getData().isEmpty()) {
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                fetchData(true);
                            }
                        });
                    }
                } else {
                    refreshLayout.finishLoadmoreWithError();
                }
            }

            @Override
            public void onNext(CoinGlobalFlow result) {
                // A null result leaves the cursor and rows as they are. A refresh then shows the
                // empty state, and a load-more marks the footer as failed.
                if (result != null) {
                    cursor = result.cursor;
                    if (isRefresh) {
                        // On both paths the rate is passed to the adapter before the rows.
                        adapter.setUsd_cny_rate(result.usd_cny_rate);
                        adapter.setData(result.flows);

                        // A null flows list leaves the empty view unchanged. An empty list shows
                        // the empty state, and any rows hide it.
                        if (result.flows != null) {
                            if (result.flows.size() == 0) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                empty_view.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        adapter.setUsd_cny_rate(result.usd_cny_rate);
                        adapter.addData(result.flows);
                    }

                    // On refresh, resetNoMoreData clears a "no more data" footer from the previous
                    // list when more pages exist. If there are none, load-more is turned off.
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                        if (result.has_more) {
                            refreshLayout.resetNoMoreData();
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                    } else {
                        // On load-more, finishLoadmore keeps paging open, and
                        // finishLoadmoreWithNoMoreData marks the end of the list.
                        if (result.has_more) {
                            refreshLayout.finishLoadmore();
                        } else {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    }

                } else {
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showEmpty();
                    } else {
                        refreshLayout.finishLoadmoreWithError();
                    }
                }
            }
        });
    }
}
