/*
 * Shows a paged list of @-mention messages, launched with a count. When the count is nonzero,
 * pages come from the count-aware request; when it is zero, they come from the cursor-only history
 * request. Both loaders share one cursor, replace the list on a first load and append on
 * load-more. When the count-aware paging reaches its end, a type-1 placeholder item is appended. A
 * MsgMoreEvent then removes that last item, sets the count to zero and continues with history
 * paging. Pull-to-refresh is disabled, so load-more is the only user-driven paging.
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
import io.ixrizo.community.json.my.AtMeDataJson;
import io.ixrizo.community.json.my.AtMeJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.my.event.MsgMoreEvent;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AtMeMsgActivity extends BaseActivity {
    public static void open(Context context, int count) {
        Intent intent = new Intent(context, AtMeMsgActivity.class);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.tv_title)
    TextView tv_title;

    private AtMeMsgAdapter adapter;
    /**
     * Paging position taken from each response and sent with the next request; it is null before
     * the first response. History paging is sent whatever cursor the count-aware paging last
     * received.
     */
    private String cursor;
    private MyApi myApi = new MyApi();
    /**
     * Nonzero selects fetchAtMeNewMsg for the first load and for load-more. getMore sets it to 0,
     * after which every load-more uses fetchAtMeMsg.
     */
    private int mCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        tv_title.setText(R.string.me_at_me);
        // Without the extra the count is 0, so the screen goes straight to history paging.
        mCount = getIntent().getIntExtra("count", 0);
        adapter = new AtMeMsgAdapter(this);
        refreshLayout.getRecyclerView().addItemDecoration(new BHBottomItemDecoration());
        refreshLayout.setAdapter(adapter);
        myApi = new MyApi();
        // With refresh disabled, onRefresh stays empty. First-page loads happen only at the end of
        // initViews and from the error view's retry.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Reads mCount at each load-more, so after getMore resets it, further pages come
                // from history.
                if (mCount != 0) {
                    fetchAtMeNewMsg(false);
                } else {
                    fetchAtMeMsg(false);
                }
            }
        });

        if (mCount != 0) {
            fetchAtMeNewMsg(true);
        } else {
            fetchAtMeMsg(true);
        }
    }

    // 获取更多
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMore(MsgMoreEvent event) {
        // The emptiness check keeps the removal below from using index -1 when the event arrives
        // before any data is shown.
        if (adapter != null && !adapter.getData().isEmpty()) {
            mCount = 0;
            // Drops the last item, which is the type-1 placeholder when fetchAtMeNewMsg ended with
            // has_more false.
            adapter.getData().remove(adapter.getData().size() - 1);
            adapter.notifyDataSetChanged();
            // The last count-aware page disabled load-more, so it is reset and re-enabled here.
            // The history page is then appended below the messages already shown.
            refreshLayout.resetNoMoreData();
            refreshLayout.setEnableLoadmore(true);
            fetchAtMeMsg(false);
        }
    }

    /**
     * Sends mCount with the cursor. When isRefresh is true, the result replaces the list and an
     * error shows the retry view; otherwise the result is appended and an error marks the
     * load-more as failed.
     */
    private void fetchAtMeNewMsg(final boolean isRefresh) {
        myApi.atMeMsg(cursor, mCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AtMeDataJson>() {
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
                                        fetchAtMeNewMsg(true);
                                    } else {
                                        fetchAtMeNewMsg(true);
                                    }
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        // The error message is toasted on both the first-load and the load-more
                        // path.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(AtMeDataJson atMeDataJson) {
                        // The cursor is stored before the list is filtered, so the next request
                        // advances even if this page adds nothing new.
                        cursor = atMeDataJson.cursor;
                        // Runs before setData or addData, so any change the helper makes to the
                        // incoming list applies to what is displayed.
                        DataUtils.removeAtMeDup(adapter, atMeDataJson.list);
                        if (isRefresh) {
                            adapter.setData(atMeDataJson.list);
                            empty_view.setVisibility(View.GONE);
                        } else {
                            adapter.addData(atMeDataJson.list);
                        }
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // When has_more is false, load-more is disabled rather than finished,
                            // so the list stops requesting pages.
                            if (atMeDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (atMeDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }
                        if (!atMeDataJson.has_more) {//添加加载更多
                            // For example, with count 5 and a single page whose has_more is false,
                            // the list ends up holding the messages plus this one item, which only
                            // has type set to 1. That item is the one getMore removes.
                            AtMeJson msgJson = new AtMeJson();
                            msgJson.type=1;
                            List<AtMeJson> more=new ArrayList<>();
                            more.add(msgJson);
                            adapter.addData(more);
                        }
                    }
                });
    }

    /**
     * History paging uses only the cursor. Only here does an empty first page show the empty view.
     */
    private void fetchAtMeMsg(final boolean isRefresh) {
        // Handles responses the same way as fetchAtMeNewMsg but appends no placeholder, so history
        // paging simply ends when has_more is false.
        myApi.atMeMsg(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AtMeDataJson>() {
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
                                    // Chooses the retry by mCount at tap time, so a failed first
                                    // history load retries history once the count is 0.
                                    if (mCount != 0) {
                                        fetchAtMeNewMsg(true);
                                    } else {
                                        fetchAtMeMsg(true);
                                    }
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(AtMeDataJson atMeDataJson) {
                        cursor = atMeDataJson.cursor;
                        DataUtils.removeAtMeDup(adapter, atMeDataJson.list);
                        if (isRefresh) {
                            adapter.setData(atMeDataJson.list);
                            // A null list leaves the empty view as it was. A zero-size list shows
                            // the empty state: a user with no mentions who opens the screen with
                            // count 0 sees it instead of a blank list.
                            if (mCount==0&&atMeDataJson.list != null) {
                                if (atMeDataJson.list.size()==0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                }else{
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            adapter.addData(atMeDataJson.list);
                        }
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (atMeDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (atMeDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }
                    }
                });
    }

    /**
     * Only the back button is bound here, and it closes the screen.
     */
    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


}
