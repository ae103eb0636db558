/*
 * Lists the users returned by tagJoinUsers for the tid passed in the "tid" extra, in a refreshable
 * list that pages with a cursor. initViews sets the title, reads the id, builds the adapter and
 * TagApi, connects pull-to-refresh and load-more to fetchUsers, and starts the first load.
 * fetchUsers clears the cursor on refresh and requests a page. It then replaces or appends the
 * rows and moves the refresh layout and empty view into the matching empty, error or no-more
 * state.
 */
package io.ixrizo.community.ui.member;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.member.funs.FunsAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class JoinUserActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Cursor from the last response; null asks the API for the first page.
     */
    private String cursor;
    private String tid;
    private FunsAdapter adapter;
    private TagApi tagApi; //话题api

    public static void open(Context context, String tid) {
        Intent intent = new Intent(context, JoinUserActivity.class);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        tv_title.setText("加入的人");
        // tid must be read before the fetchUsers call below, since every request sends it.
        tid = getIntent().getStringExtra("tid");

        adapter = new FunsAdapter(this);
        refreshLayout.setAdapter(adapter);
        tagApi = new TagApi();

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchUsers(true);
            }

            @Override
            public void onLoadMore() {
                fetchUsers(false);
            }
        });
        fetchUsers(true);
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }

    /**
     * Refresh (isRefresh true) and load-more (false) follow the same flow; only a refresh clears
     * the cursor.
     */
    private void fetchUsers(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        // observeOn moves the callbacks to the main thread, where the views and the adapter are
        // changed.
        tagApi.tagJoinUsers(cursor, tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // On a failed refresh the empty view shows an error, and clicking it
                        // retries with a full refresh; on a failed load-more the rows already
                        // shown stay in place.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchUsers(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(UserDataJson funsDataJson) {
                        // Stored on every success so the next load-more continues from this page.
                        cursor = funsDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(funsDataJson.list);
                            // Null list: the empty view is left as it was; zero items: the empty
                            // state is shown; otherwise the empty view is hidden.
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
                            // Load-more is turned back on, with any old no-more-data state
                            // cleared, only when the response says more items exist; otherwise it
                            // stays off until a later refresh.
                            if (funsDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // When has_more is false after a load-more, the layout switches to its
                            // no-more-data state.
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
