/*
 * Shows a paged list of notifications, fetched through MyApi.notify and rendered by
 * MyNotifyAdapter inside a BHRefreshLayout. If the "count" extra is nonzero, the first load, every
 * load-more and every retry go through fetchNewMsg. When that list runs out, a type-1 row is
 * appended at the end. A MsgMoreEvent then removes that row, zeroes mCount and continues with
 * fetchMyMsg. Both fetch methods share the same cursor, so the second list is requested from where
 * the first one stopped.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.my.MyApi;
import io.ixrizo.community.json.my.NotifyDataJson;
import io.ixrizo.community.json.my.NotifyJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.my.event.MsgMoreEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MyNotifyActivity extends BaseActivity {

    private MyNotifyAdapter adapter;
    private MyApi myApi = new MyApi();
    /**
     * Paging token taken from each response and sent with the next request; it starts null and is
     * never reset here, so both fetch paths advance the same position.
     */
    private String cursor;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    /**
     * Read from the "count" extra, defaulting to 0. Nonzero routes loading through fetchNewMsg.
     * getMore sets it to 0, so every later load, including error retries, uses fetchMyMsg.
     */
    private int mCount;

    /**
     * Passing 0 makes the screen load only through fetchMyMsg; any other value is also sent as the
     * second argument of notify.
     */
    public static void open(Context context, int count) {
        Intent intent = new Intent(context, MyNotifyActivity.class);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        tv_title.setText("系统消息");
        mCount = getIntent().getIntExtra("count", 0);
        adapter = new MyNotifyAdapter(this);
        refreshLayout.getRecyclerView().addItemDecoration(new BHBottomItemDecoration());
        refreshLayout.setAdapter(adapter);

        myApi = new MyApi();

        // Pull-to-refresh is disabled, so onRefresh is never relied on; the only isRefresh=true
        // loads are the call at the end of this method and the error-view retries.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (mCount != 0) {
                    fetchNewMsg(false);
                } else {
                    fetchMyMsg(false);
                }
            }
        });
        // For example, count 3 calls notify(null, 3) first; count 0 calls notify(null).
        if (mCount != 0) {
            fetchNewMsg(true);
        } else {
            fetchMyMsg(true);
        }
    }

    /**
     * Switches from the new-message list to the fetchMyMsg list, appending its next page below the
     * rows already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMore(MsgMoreEvent e) {
        if (adapter != null && !adapter.getData().isEmpty()) {
            mCount = 0;
            // Drops the last row, which is the type-1 row fetchNewMsg appended when has_more was
            // false; the non-empty check above keeps this index at least 0.
            adapter.getData().remove(adapter.getData().size() - 1);
            adapter.notifyDataSetChanged();
            // fetchNewMsg disabled load-more at the end of its list, so it is reset and re-enabled
            // here for further pages of the new list.
            refreshLayout.resetNoMoreData();
            refreshLayout.setEnableLoadmore(true);
            // Passes false so the page is added to the existing rows, using the cursor the last
            // fetchNewMsg response stored.
            fetchMyMsg(false);
        }
    }

    /**
     * Loads one page via notify(cursor, mCount). With isRefresh true it replaces the adapter data;
     * otherwise it appends. On the last page it appends a type-1 row.
     */
    private void fetchNewMsg(final boolean isRefresh) {
        myApi.notify(cursor, mCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotifyDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            // The retry checks mCount when clicked, so once getMore has zeroed it
                            // the retry goes to fetchMyMsg.
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    if (mCount != 0) {
                                        fetchNewMsg(true);
                                    } else {
                                        fetchMyMsg(true);
                                    }
                                }
                            });
                        } else
                            refreshLayout.finishLoadmoreWithError();
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(NotifyDataJson notifyDataJson) {
                        // Stored first so the next load-more or getMore continues after this page.
                        cursor = notifyDataJson.cursor;
                        if (isRefresh)
                            adapter.setData(notifyDataJson.list);
                        else
                            adapter.addData(notifyDataJson.list);

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // Unlike fetchMyMsg, the empty view is hidden here whatever the size
                            // of the returned list.
                            empty_view.setVisibility(View.GONE);
                            if (notifyDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                // Load-more is switched off rather than marked as no-more-data;
                                // getMore relies on being able to switch it back on.
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (notifyDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }

                        // Added after the page's own rows, so it is the last item, the one getMore
                        // removes.
                        if (!notifyDataJson.has_more) {
                            //如果没有更多数据，加一个查看更多
                            NotifyJson msgJson = new NotifyJson();
                            msgJson.type = 1;
                            List<NotifyJson> more = new ArrayList<>();
                            more.add(msgJson);
                            adapter.addData(more);
                        }
                    }
                });
    }

    /**
     * Loads one page via notify(cursor) without a count, replacing the adapter data on refresh and
     * appending otherwise; it adds no extra row at the end.
     */
    private void fetchMyMsg(final boolean isRefresh) {
        myApi.notify(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotifyDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    if (mCount != 0) {
                                        fetchNewMsg(true);
                                    } else {
                                        fetchMyMsg(true);
                                    }
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(NotifyDataJson notifyDataJson) {
                        cursor = notifyDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(notifyDataJson.list);
                            // The empty state is only decided when mCount is 0 and the list is
                            // non-null; a null list leaves the empty view as it was.
                            if (mCount == 0 && notifyDataJson.list != null) {
                                if (notifyDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else
                            adapter.addData(notifyDataJson.list);

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (notifyDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (notifyDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // The end of this list is shown with the layout's no-more-data
                                // state, because no further list follows it.
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    /**
     * The left toolbar icon closes the screen.
     */
    @OnClick(R.id.iv_left)
    public void onClick(View v) {
        finish();
    }

}
