/*
 * Shows a paged list of withdrawal records for one id passed in the intent. initViews sets the
 * title, adapter and refresh listener, then starts the first load. fetchHistory asks AirDropApi
 * for one page, passing the stored cursor, and handles the reply on the main thread. A refresh
 * clears the cursor and replaces the list, while a load-more appends to it. Both paths then update
 * the refresh layout's footer state and the empty view.
 */
package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.json.airdrop.WithdrawHistoryDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CoinWithdrawHistoryActivity extends BaseActivity {

    /**
     * Identifier sent with every history request; it is read once from the intent.
     */
    private String wid;

    private CoinWithdrawHistoryAdapter adapter;

    private AirDropApi airDropApi;

    /**
     * Paging position taken from the last successful reply; null means start from the first page.
     */
    private String cursor;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    @BindView(R.id.empty_view)
    EmptyView empty_view;

    public static void open(Context context, String wid, String cname) {
        Intent intent = new Intent(context, CoinWithdrawHistoryActivity.class);
        intent.putExtra("wid", wid);
        intent.putExtra("cname", cname);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        wid = getIntent().getStringExtra("wid");
        String cname = getIntent().getStringExtra("cname");

        // The coin name is used only in the title and is not stored.
        tv_title.setText(String.format(getResources().getString(R.string.airdrop_coin_withdraw_history_format), cname));

        adapter = new CoinWithdrawHistoryAdapter(this);
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        refreshLayout.setAdapter(adapter);

        airDropApi = new AirDropApi();

        // Load-more is not enabled here; the first successful refresh turns it on only when the
        // reply says more pages exist.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchHistory(true);
            }

            @Override
            public void onLoadMore() {
                fetchHistory(false);
            }
        });
        fetchHistory(true);
    }

    private void fetchHistory(boolean isRefresh) {
        // Clearing the cursor makes a refresh restart at the first page instead of continuing
        // after the last page loaded.
        if (isRefresh) {
            cursor = null;
        }
        // Results are moved to the main thread because every callback touches views or the
        // adapter.
        airDropApi.getWithdrawHistory(wid, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawHistoryDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed refresh shows the error view with a retry only when nothing is
                        // listed yet; rows already shown stay, and only the toast appears. The
                        // cursor is not changed on error, so a retried load-more asks for the same
                        // page.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        fetchHistory(true);
                                    }
                                });
                            }
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(WithdrawHistoryDataJson withdrawHistoryDataJson) {
                        // The cursor is stored first, so the next load-more continues after this
                        // page.
                        cursor = withdrawHistoryDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(withdrawHistoryDataJson.list);
                            // A null list skips the empty-view update and leaves the view as it
                            // was. An empty list shows the empty state, for example a first page
                            // with zero records.
                            if (withdrawHistoryDataJson.list != null) {
                                if (withdrawHistoryDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addDataRange(withdrawHistoryDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // resetNoMoreData clears a no-more footer left by an earlier list that
                            // ran out, so loading can resume after the refresh.
                            if (withdrawHistoryDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // A reply without more pages ends loading in the no-more state, which
                            // stays until a refresh resets it.
                            if (withdrawHistoryDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
