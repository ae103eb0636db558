/*
 * Shows a paged list of large trades for one trading pair and coin, whose ids arrive as intent
 * extras set by open. initViews reads the extras, attaches a MakeMonitoringAdapter to the refresh
 * layout, labels the amount column with the current market unit and loads the first page;
 * pull-to-refresh reloads from scratch and load-more continues from the cursor returned by the
 * previous page. Results are observed on the main thread because every callback updates views.
 */
package io.ixrizo.community.ui.market.fund;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.FundHugeDealsDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 大单监控页面
 */

public class MakeMonitoringActivity extends BaseActivity {
    public static final String INTENT_XCH_PAIR_ID = "xch_pair_id";
    public static final String INTENT_XCH_COIN_ID = "coin_tid";

    QuoteApi quoteApi = new QuoteApi();

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.tv_make_monitoring_unit)
    AutoResizeTextView tv_make_monitoring_unit;

    private String xch_pair_id;//交易对ID
    private String coin_tid;//货币tid
    private MakeMonitoringAdapter adapter;
    /**
     * Paging token from the last response that carried deals; null until then, and left unchanged
     * by responses without deals.
     */
    private String cursor;

    public static void open(Context context, String xch_pair_id, String coin_tid) {
        Intent intent = new Intent(context, MakeMonitoringActivity.class);
        intent.putExtra(INTENT_XCH_PAIR_ID, xch_pair_id);
        intent.putExtra(INTENT_XCH_COIN_ID, coin_tid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_make_monitoring;
    }

    @Override
    protected void initViews() {
        xch_pair_id = getIntent().getStringExtra(INTENT_XCH_PAIR_ID);
        coin_tid = getIntent().getStringExtra(INTENT_XCH_COIN_ID);
        adapter = new MakeMonitoringAdapter(this);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAdapter(adapter);
        String cactivity_make_monitoring_unit;
        // Any unit other than USD is labelled as CNY, matching the adapter, which converts every
        // non-USD unit with the stored rate.
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")){
            cactivity_make_monitoring_unit = getString(R.string.assets_usd);
        } else {
            cactivity_make_monitoring_unit = getString(R.string.assets_cny);
        }
        tv_make_monitoring_unit.setText(String.format("金额(%s)", cactivity_make_monitoring_unit));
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
    private void fetchQuote(final boolean isRefresh) {
        // A refresh requests with a null cursor to get the first page; load-more passes the stored
        // cursor to continue after it.
        String fullUrl = isRefresh ? null : cursor;

        quoteApi.xchPairHugeDeals(xch_pair_id, coin_tid, fullUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FundHugeDealsDataJson>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                // On a failed refresh the list area shows the error view, whose tap retries as a
                // refresh; a failed load-more only ends the load-more state and keeps the rows
                // already shown.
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
            public void onNext(FundHugeDealsDataJson json) {
                refreshLayout.finishRefresh();
                // A response without a deals list keeps the old cursor and rows; only a refresh
                // shows the empty view.
                if (null == json || null == json.deals) {
                    if (isRefresh) {
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showEmpty();
                    }
                    return;
                }
                cursor = json.cursor;
                empty_view.setVisibility(View.GONE);

                // A refresh decides from has_more whether load-more stays available and resets any
                // earlier no-more-data state before replacing the data.
                if (isRefresh) {
                    if (json.has_more) {
                        refreshLayout.resetNoMoreData();
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    // The rate is stored before setData so the replaced rows are bound with it;
                    // appended pages reuse this rate because it only changes on refresh.
                    adapter.usd_cny_rate = json.usd_cny_rate;
                    adapter.setData(json.deals);
                } else {
                    // Load-more marks the end of the list when has_more is false, then appends the
                    // page.
                    if (json.has_more) {
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                    adapter.addData(json.deals);
                }
            }
        });
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
