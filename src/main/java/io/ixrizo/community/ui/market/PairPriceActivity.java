/*
 * Loads the trading pairs of the coin named by the intent's tid into a pull-to-refresh list, one
 * page at a time. initViews wires the refresh and load-more callbacks to fetchPairs and starts the
 * first refresh. The sort menu changes sort_key and sort_direction and refreshes again. fetchPairs
 * shares the cursor, the sort fields and the adapter with these callers: a refresh clears the
 * cursor and replaces the rows, while a load-more sends the saved cursor and appends.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.json.quote.QuotePairDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.MarketFilterWindow;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 交易对行情: every trading pair of one coin (plus its whole-market row), opened from the coin
 * page's "行情" button. A row switches the coin page to that pair (PairPriceAdapter posts a
 * PairRefreshEvent and closes this screen); the name column header opens the sort menu.
 */
public class PairPriceActivity extends BaseActivity {
    /**
     * Extra keys read back in initViews; the name is used only to build the title.
     */
    public static final String INTENT_TID = "tid";
    public static final String INTENT_NAME = "name";

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_name_left)
    TextView tv_name_left;
    @BindView(R.id.tv_price_middle)
    TextView tv_price_middle;
    @BindView(R.id.tv_rise_drop_right)
    TextView tv_rise_drop_right;
    @BindView(R.id.divider_view)
    View divider_view;

    private QuoteApi quoteApi = new QuoteApi();
    private PairPriceAdapter adapter;
    private MarketFilterWindow filterWindow;
    private String tid;
    /**
     * Same keys and directions as MarketFilterWindow reports: the list starts with the busiest pairs.
     */
    private String sort_key = "volume24hour";
    /**
     * Sent with sort_key on every request, refresh or load-more, so later pages keep the chosen
     * order.
     */
    private int sort_direction = -1;
    /**
     * Paging token from the last response; null asks for the first page.
     */
    private String cursor;

    /**
     * The adapter closes this screen through its Activity context, so it is always started as an
     * activity of its own.
     */
    public static void open(Context context, String tid, String name) {
        Intent intent = new Intent(context, PairPriceActivity.class);
        intent.putExtra(INTENT_TID, tid);
        intent.putExtra(INTENT_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pair_price;
    }

    @Override
    protected void initViews() {
        tid = getIntent().getStringExtra(INTENT_TID);
        String name = getIntent().getStringExtra(INTENT_NAME);
        // Without a name the title is just "交易对"; with one it is the name followed by " 交易对".
        tv_title.setText(TextUtils.isEmpty(name) ? "交易对" : name + " 交易对");

        adapter = new PairPriceAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until a first page reports has_more.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPairs(true);
            }

            @Override
            public void onLoadMore() {
                fetchPairs(false);
            }
        });
        // Created once and reused each time the name header is tapped.
        filterWindow = new MarketFilterWindow(this);
        fetchPairs(true);
    }

    @OnClick({R.id.back, R.id.tv_name_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_name_left:
                // The menu is anchored at divider_view. A selection stores the new order, jumps
                // back to the top and reloads from the first page, because the pages already
                // loaded were sorted the old way.
                filterWindow.show(divider_view, "", new MarketFilterWindow.OnMarketFilterSelectCallback() {
                    @Override
                    public void onSelect(String key, int direction) {
                        sort_key = key;
                        sort_direction = direction;
                        refreshLayout.getRecyclerView().scrollToPosition(0);
                        fetchPairs(true);
                    }
                });
                break;
        }
    }

    /**
     * A refresh asks for the first page (whole-market row included) and replaces the rows; load-more
     * continues from the last cursor and appends.
     */
    private void fetchPairs(final boolean isRefresh) {
        if (isRefresh) {
            // Clearing the cursor makes the request start from the first page; a load-more keeps
            // the cursor saved from the previous response.
            cursor = null;
        }
        // Results are delivered on the main thread so the callbacks below may touch views;
        // sort_key and sort_direction are read at call time.
        quoteApi.quoteTagPairs(tid, null, null, sort_key, sort_direction, 1, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuotePairDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure is toasted with the exception message, then either the
                        // refresh spinner or the load-more footer is stopped.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // The error view with a retry appears only if nothing was loaded yet;
                            // existing rows stay on screen after a failed refresh.
                            if (adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        // Retry runs a full refresh.
                                        fetchPairs(true);
                                    }
                                });
                            }
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(QuotePairDataJson data) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        }
                        // A missing body or pair list counts as no data and leaves the cursor
                        // unchanged. A refresh over an empty list shows the empty view, a refresh
                        // over existing rows leaves them, and a load-more ends with the error
                        // footer.
                        if (data == null || data.xch_pairs == null) {
                            if (isRefresh && adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else if (!isRefresh) {
                                refreshLayout.finishLoadmoreWithError();
                            }
                            return;
                        }
                        // Stored before the rows are applied, so the next load-more continues
                        // after this page.
                        cursor = data.cursor;
                        if (isRefresh) {
                            adapter.setData(data.xch_pairs);
                            // Once rows arrive, this also hides an error or empty view left from
                            // an earlier attempt.
                            if (data.xch_pairs.isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                empty_view.setVisibility(View.GONE);
                            }
                            if (data.has_more) {
                                // Clears a no-more-data state left from an earlier list before
                                // load-more is enabled again.
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            adapter.addData(data.xch_pairs);
                            // When a later page has has_more false, the footer switches to no more
                            // data; the next refresh resets it.
                            if (data.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}
