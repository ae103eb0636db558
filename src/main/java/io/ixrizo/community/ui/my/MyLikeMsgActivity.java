/*
 * Shows a paged list of like messages, either new ones fetched with likeMsgNew(cursor, count) when
 * the opening count is nonzero, or the full list fetched with likeMsg(cursor) when it is 0. The
 * two fetch methods write to the same cursor and adapter, replacing the rows on the first load and
 * appending them on load-more. Once the new-message pages end, a row with type 1 closes the list.
 * A later MsgMoreEvent removes that row, sets the count to 0 and continues with likeMsg from the
 * cursor already held.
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
import io.ixrizo.community.json.my.LikeMsgDataJson;
import io.ixrizo.community.json.my.LikeMsgJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.my.event.MsgMoreEvent;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MyLikeMsgActivity extends BaseActivity {

    /**
     * Extra key for the count; a missing extra reads as 0 and starts in full-list mode.
     */
    public static final String INTENT_COUNT = "count";

    /**
     * Any nonzero count makes the first load and every load-more use likeMsgNew until getMore
     * switches modes.
     */
    public static void open(Context context, int count) {
        Intent intent = new Intent(context, MyLikeMsgActivity.class);
        intent.putExtra(INTENT_COUNT, count);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    private MyLikeMsgAdapter adapter;
    private MyApi myApi;

    /**
     * Shared by both request kinds. It starts as null and is overwritten by each successful page.
     */
    private String cursor;
    /**
     * Chooses the request on load-more and retry; set to 0 by getMore.
     */
    private int mCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        mCount = getIntent().getIntExtra(INTENT_COUNT, 0);
        tv_title.setText("顶过我的");
        adapter = new MyLikeMsgAdapter(this);
        refreshLayout.setAdapter(adapter);
        myApi = new MyApi();

        // With refresh disabled and onRefresh empty, new pages arrive only through the load-more
        // callback.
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

        // The first load passes isRefresh true, so its result replaces the adapter's rows and a
        // failure shows the retry view.
        if (mCount != 0) {
            fetchNewMsg(true);
        } else {
            fetchMyMsg(true);
        }

    }

    /**
     * Handled on the main thread. If the adapter is empty nothing happens, because there is no
     * last row to remove. Otherwise it removes the final row, which is expected to be the type-1
     * row, and then requests the next page of the full list with the existing cursor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMore(MsgMoreEvent event){
        if (adapter != null && !adapter.getData().isEmpty()) {
            mCount = 0;

            //footer
            adapter.getData().remove(adapter.getData().size() - 1);
            adapter.notifyDataSetChanged();

            // The no-more pages path of fetchNewMsg disabled load-more, so it has to be re-enabled
            // for further pages to load.
            refreshLayout.resetNoMoreData();
            refreshLayout.setEnableLoadmore(true);
            fetchMyMsg(false);
        }
    }

    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        finish();
    }

    /**
     * Loads one page of new like messages for mCount on the main thread. isRefresh decides whether
     * rows are replaced or appended, and which error display is used.
     */
    private void fetchNewMsg(final boolean isRefresh) {
        myApi.likeMsgNew(cursor, mCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LikeMsgDataJson>() {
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
                                    // Reads mCount at click time, so the retry follows whichever
                                    // mode is active then.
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
                        // The error text is shown for both first-load and load-more failures.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(LikeMsgDataJson likeMsgDataJson) {
                        // Stored first so the following request continues after this page,
                        // whichever mode it uses.
                        cursor = likeMsgDataJson.cursor;
                        // Called before setData or addData, so any row it drops from the page
                        // never reaches the list.
                        DataUtils.removeLikeMsgDup(adapter, likeMsgDataJson.list);

                        if (isRefresh) {
                            adapter.setData(likeMsgDataJson.list);
                            // Hidden even if the page is empty, since the type-1 row is added
                            // below when there is no more data.
                            empty_view.setVisibility(View.GONE);
                        } else {
                            adapter.addData(likeMsgDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (likeMsgDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (likeMsgDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // Disabled instead of marked no-more-data; getMore resets and
                                // enables load-more again.
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }

                        // Closes the new-message pages with one row that has only type 1 set,
                        // which getMore later removes as the last item.
                        if(!likeMsgDataJson.has_more){
                            LikeMsgJson msgJson = new LikeMsgJson();
                            msgJson.type = 1;
                            List<LikeMsgJson> more = new ArrayList<>();
                            more.add(msgJson);
                            adapter.addData(more);
                        }

                    }
                });
    }

    /**
     * Loads one page of the full like list. Unlike fetchNewMsg, it adds no type-1 row and shows
     * the empty view when the first page is empty.
     */
    private void fetchMyMsg(final boolean isRefresh) {
        myApi.likeMsg(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LikeMsgDataJson>() {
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
                    public void onNext(LikeMsgDataJson likeMsgDataJson) {
                        cursor = likeMsgDataJson.cursor;
                        DataUtils.removeLikeMsgDup(adapter, likeMsgDataJson.list);

                        if (isRefresh) {
                            adapter.setData(likeMsgDataJson.list);

                            // mCount is always 0 on the paths that call fetchMyMsg(true), so an
                            // empty list shows the empty view, any other list hides it, and a null
                            // list leaves it unchanged.
                            if(mCount == 0 && likeMsgDataJson.list != null){
                                if(likeMsgDataJson.list.size() == 0){
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                }else{
                                    empty_view.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            adapter.addData(likeMsgDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (likeMsgDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (likeMsgDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // The full list is the last mode, so paging ends in the layout's
                                // no-more-data state instead of being disabled.
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }

                    }
                });
    }
}
