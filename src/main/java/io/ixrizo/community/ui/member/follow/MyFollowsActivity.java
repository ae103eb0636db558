/*
 * Shows the accounts returned by FollowApi.myFollowsData in a list that pages by cursor, drawn
 * with FunsAdapter. fetchFollows handles both the first page and each further page: the isRefresh
 * flag decides whether the cursor is reset, whether the rows are replaced or appended, and which
 * SmartRefreshLayout state is closed. The cursor field carries the value from one response into
 * the next request, so pages must load one after another from the first. After the first page,
 * load-more is enabled only while the server reports has_more.
 */
package io.ixrizo.community.ui.member.follow;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.member.funs.FunsAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 关注的人
 */

public class MyFollowsActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.srl)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;


    /**
     * FunsAdapter is reused here; setData replaces its rows and addData appends to them.
     */
    private FunsAdapter adapter;
    private FollowApi followApi;
    /**
     * Null means the next request asks for the first page; otherwise it holds the cursor from the
     * last successful response.
     */
    private String cursor;

    /**
     * Needs no extras; the list always comes from myFollowsData.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MyFollowsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {


        tv_title.setText("关注的人");

        adapter = new FunsAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BHItemDecoration());

        followApi = new FollowApi();

        // Pull-to-refresh is off, but the listener below is still set, and it reloads from the
        // first page if that gesture is enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                fetchFollows(true);
            }
        });
        // Passes false, so the request sends the stored cursor and appends its rows.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                fetchFollows(false);
            }
        });

        // The first load runs as a refresh, so the cursor starts null and the list is filled with
        // setData.
        fetchFollows(true);
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        finish();
    }



    /**
     * isRefresh is final because the anonymous Subscriber below reads it after this method
     * returns.
     */
    private void fetchFollows(final boolean isRefresh) {
        if (isRefresh) {
            // Clearing the cursor makes this request start from the first page whatever was loaded
            // before.
            cursor = null;
        }
        followApi.myFollowsData(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FunsDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed later page shows a toast and stops the footer. Rows already
                        // loaded stay on screen, and the error view is shown only for a failed
                        // first page.
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchFollows(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }

                    @Override
                    public void onNext(FunsDataJson funsDataJson) {

                        // The cursor is saved before the branch so the next load-more continues
                        // from here. Example: a first page with cursor "c1" and has_more true
                        // makes the next swipe request myFollowsData("c1").
                        cursor = funsDataJson.cursor;

                        if (isRefresh) {

                            // Replaces all rows, so any pages loaded earlier are dropped on a
                            // refresh.
                            adapter.setData(funsDataJson.list);

                            // A null list leaves the EmptyView unchanged, while an empty list
                            // shows the empty state. Neither case is checked for appended pages.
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
                            // resetNoMoreData clears the "no more data" footer left by an earlier
                            // run that reached the last page, so load-more works again.
                            if (funsDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            }else {
                                refreshLayout.setEnableLoadmore(false);
                            }

                        } else {
                            if (funsDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            }else {
                                // This footer state holds until a later refresh calls
                                // resetNoMoreData.
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });


    }




}
