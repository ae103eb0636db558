/*
 * Shows the list returned by FollowApi.myFunsData in a pull-to-refresh list backed by FunsAdapter,
 * paged by a server cursor. initViews hooks the refresh layout's refresh and load-more callbacks
 * to fetchMyFuns and starts a first load at once. fetchMyFuns shares the cursor field across
 * calls. A refresh clears the cursor and replaces the adapter's rows, while a load-more passes the
 * stored cursor and appends. Each response stores the next cursor and uses has_more to decide
 * whether further load-more is offered. Errors show a toast plus either an error view with retry
 * or a failed load-more indicator.
 */
package io.ixrizo.community.ui.member.funs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FunsActivity extends BaseActivity {

    private FunsAdapter adapter;
    private FollowApi followApi;
    /**
     * Paging position taken from the last response; null asks for the first page. A refresh resets
     * it, and a load-more reuses it.
     */
    private String cursor;
    private int mType;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Starts the screen with no extras, so it always lists the same myFunsData result.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, FunsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    /**
     * The adapter and followApi are created before the listener and the first fetch, because
     * fetchMyFuns and its callbacks use both.
     */
    @Override
    protected void initViews() {
        tv_title.setText("粉丝列表");
        adapter = new FunsAdapter(this);

        refreshLayout.setAdapter(adapter);
        followApi = new FollowApi();
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMyFuns(true);
            }

            @Override
            public void onLoadMore() {
                fetchMyFuns(false);
            }
        });
        // The first load runs as a refresh, so the cursor starts at null and the adapter's rows
        // are replaced rather than appended.
        fetchMyFuns(true);
    }

    @OnClick(R.id.back_btn)
    public void onClick(View view) {
        finish();
    }


    /**
     * isRefresh chooses between starting over (null cursor, setData) and continuing (stored
     * cursor, addData). It is final so the asynchronous callbacks can end the matching indicator.
     */
    private void fetchMyFuns(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        // Results are delivered on the main thread because every callback below touches views.
        followApi.myFunsData(true, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FunsDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed refresh swaps in an error view whose click retries a full
                        // refresh. A failed load-more only ends the load-more indicator with an
                        // error and keeps the rows already shown.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchMyFuns(true);
                                }
                            });

                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(FunsDataJson funsDataJson) {
                        // The cursor is stored first so the next load-more continues after this
                        // page, even when the page is empty.
                        cursor = funsDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(funsDataJson.list);
                            // A null list leaves empty_view as it was. Only a non-null list of
                            // size 0 shows the empty state, and any non-empty list hides it.
                            if (funsDataJson.list != null) {
                                if (funsDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            adapter.addData(funsDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // After a refresh, has_more decides whether load-more is offered.
                            // resetNoMoreData clears an end-of-list state left by earlier paging,
                            // so refreshing after reaching the end allows paging again.
                            if (funsDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // After a load-more, has_more false marks the end, so the layout stops
                            // offering further load-more.
                            if (funsDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }


}
