/*
 * Shows a paged history of daily fund flows for one trading pair and coin. open() passes both ids
 * as intent extras, and initViews reads them back, attaches a FlowHistoryAdapter to the refresh
 * layout and loads the first page. Pull-to-refresh and load-more both go through fetchQuote, which
 * asks for 20 rows at a time. The cursor field links the pages: a refresh sends null, and a
 * load-more sends the cursor saved from the last response that held a flow list. Results are
 * handled on the main thread, where they replace or append adapter rows and set the layout's
 * load-more state.
 */
package io.ixrizo.community.ui.market.fund;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.FundFlowsHistoryDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 资金流向-币币交易
 */
public class FlowHlowistoryActivity extends BaseActivity {
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Keys under which open() stores the ids and initViews reads them back.
     */
    public static final String INTENT_XCH_PAIR_ID = "xch_pair_id";
    public static final String INTENT_XCH_COIN_ID = "coin_tid";

    private String xch_pair_id;
    private String coin_tid;
    /**
     * Paging token from the last response that held a flow list. It stays null until the first
     * such response and is not sent on refresh.
     */
    private String cursor;

    QuoteApi quoteApi = new QuoteApi();

    private FlowHistoryAdapter adapter;

    /**
     * Callers only pass the two ids. A null id travels as a null extra, and initViews reads it
     * back as null.
     */
    public static void open(Context context, String xch_pair_id,String coin_tid) {
        Intent intent = new Intent(context, FlowHlowistoryActivity.class);
        intent.putExtra(INTENT_XCH_PAIR_ID,xch_pair_id);
        intent.putExtra(INTENT_XCH_COIN_ID,coin_tid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_flow_history;
    }

    @Override
    protected void initViews() {
        xch_pair_id = getIntent().getStringExtra(INTENT_XCH_PAIR_ID);

        adapter = new FlowHistoryAdapter(this);
        refreshLayout.setAdapter(adapter);
        // Load-more starts enabled. The first successful refresh disables it when has_more is
        // false.
        refreshLayout.setEnableLoadmore(true);

        xch_pair_id = getIntent().getStringExtra(INTENT_XCH_PAIR_ID);
        coin_tid = getIntent().getStringExtra(INTENT_XCH_COIN_ID);

        fetchQuote(true);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchQuote(true);
            }

            @Override
            public void onLoadMore() {
                fetchQuote(false);
            }
        });
    }


    private void fetchQuote(boolean isRefresh) {
        // A refresh sends a null cursor to request the first page, and 20 is the page size.
        // Callbacks are moved to the main thread because they change views.
        quoteApi.xchPairDailyDealDistribution(xch_pair_id,coin_tid,isRefresh ? null : cursor, 20).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FundFlowsHistoryDataJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                // A failed refresh covers the list with an error view whose retry calls
                // fetchQuote(true). A failed load-more only marks the footer, and the rows already
                // loaded stay.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showError(new EmptyView.OnErrorClickListener() {
                        @Override
                        public void onErrorClick() {
                            fetchQuote(true);
                        }
                    });
                } else {
                    refreshLayout.finishLoadmoreWithError();
                }
            }

            @Override
            public void onNext(FundFlowsHistoryDataJson json) {
                // Called on every response, load-more included, so a pending refresh indicator is
                // stopped whenever data arrives.
                refreshLayout.finishRefresh();
                // A missing body or flow list leaves the cursor and rows unchanged. A refresh
                // shows the empty view; a load-more marks the footer as failed, so it offers a
                // retry.
                if(json == null || json.flows == null){
                    if(isRefresh){
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showEmpty();
                    }else {
                        refreshLayout.finishLoadmoreWithError();
                    }
                }else {
                    // The cursor only moves when flows is present, so a retried load-more asks for
                    // the same page again.
                    cursor = json.cursor;
                    empty_view.setVisibility(View.GONE);

                    if(isRefresh){
                        // On refresh, resetNoMoreData clears any "no more data" footer left from
                        // the previous list before has_more decides whether load-more is offered.
                        if(json.has_more){
                            refreshLayout.resetNoMoreData();
                            refreshLayout.setEnableLoadmore(true);
                        }else {
                            refreshLayout.setEnableLoadmore(false);
                        }

                        // The rate is set before setData, so the rows drawn from the new data use
                        // it.
                        adapter.usd_cny_rate = json.usd_cny_rate;
                        adapter.setData(json.flows);
                    }else {
                        // On load-more, has_more decides between a normal finish and the
                        // no-more-data footer. The new rows are then appended after the existing
                        // ones.
                        if(json.has_more){
                            refreshLayout.finishLoadmore();
                        }else {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                        adapter.addData(json.flows);

                    }
                }

            }
        });
    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:{
                onBackPressed();
                break;
            }
        }
    }
}
