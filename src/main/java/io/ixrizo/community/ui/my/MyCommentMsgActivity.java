/*
 * Shows a paged list of comment messages in one of two modes chosen by the count given to open: a
 * nonzero count pages through new messages with commentNew(cursor, count), and zero pages through
 * the full list with commentMsg(cursor). Both fetch methods share the cursor field and the
 * adapter. The first response replaces the list, and each load-more response is appended to it.
 * When the new-message pages run out, a row with type 1 is appended; a MsgMoreEvent then drops
 * that last row, sets the count to 0 and carries on with commentMsg from the same cursor.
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
import io.ixrizo.community.json.my.CommentMsgDataJson;
import io.ixrizo.community.json.my.CommentMsgJson;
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

public class MyCommentMsgActivity extends BaseActivity {

    /**
     * Read by initViews; when the extra is absent getIntExtra yields 0, which selects the
     * full-list mode.
     */
    public static final String INTENT_COUNT = "count";

    public static void open(Context context, int count) {
        Intent intent = new Intent(context, MyCommentMsgActivity.class);
        intent.putExtra(INTENT_COUNT, count);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    private MyCommentMsgAdapter adapter;
    private MyApi myApi;

    /**
     * Paging token from the latest successful response; null before any, and not reset when the
     * mode switches.
     */
    private String cursor;
    /**
     * Mode flag read on every load-more and retry: nonzero means new messages, 0 means the full
     * list. Only getMore changes it after initViews.
     */
    private int mCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        mCount = getIntent().getIntExtra(INTENT_COUNT, 0);
        tv_title.setText("评论我的");
        adapter = new MyCommentMsgAdapter(this);
        refreshLayout.setAdapter(adapter);
        myApi = new MyApi();

        // Pull-to-refresh is off and its callback is empty, so paging advances only through
        // load-more.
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

        if (mCount != 0) {
            fetchNewMsg(true);
        } else {
            fetchMyMsg(true);
        }
    }

    /**
     * Example: opened with count 3, the new-message pages end with has_more false and a type-1 row
     * at the bottom. This handler sets mCount to 0, removes that row, turns load-more back on and
     * appends the next commentMsg page fetched with the saved cursor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMore(MsgMoreEvent event){
        // An empty adapter is skipped because remove(size() - 1) would fail on it. The last row is
        // dropped whatever it is, so this depends on the type-1 row having been appended last.
        if (adapter != null && !adapter.getData().isEmpty()) {
            mCount = 0;

            //footer
            adapter.getData().remove(adapter.getData().size() - 1);
            adapter.notifyDataSetChanged();

            // fetchNewMsg turned load-more off when its pages ended, so it is reset and enabled
            // before the next page is appended.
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
     * Fetches one page of new messages for mCount and delivers it on the main thread. isRefresh
     * chooses between replacing and appending, and on failure between the retry view and a
     * load-more error.
     */
    private void fetchNewMsg(final boolean isRefresh) {
        myApi.commentNew(cursor, mCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentMsgDataJson>() {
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
                    public void onNext(CommentMsgDataJson commentMsgDataJson) {
                        // Saved before anything else, so the next load-more in either mode
                        // continues after this page.
                        cursor = commentMsgDataJson.cursor;
                        // Runs before the list reaches the adapter, so anything it removes from
                        // the page is never shown.
                        DataUtils.removeCommentMsgDup(adapter, commentMsgDataJson.list);

                        if (isRefresh) {
                            adapter.setData(commentMsgDataJson.list);
                            // Hidden even for an empty page, because a page with no more data
                            // still gets the type-1 row below it.
                            empty_view.setVisibility(View.GONE);
                        } else {
                            adapter.addData(commentMsgDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (commentMsgDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (commentMsgDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // Load-more is turned off here rather than put into a no-more-data
                                // state; getMore undoes this by resetting and enabling it.
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }

                        // After the last page of new messages, adds one row whose only set field
                        // is type 1; getMore expects it to be the final item.
                        if(!commentMsgDataJson.has_more){
                            CommentMsgJson msgJson = new CommentMsgJson();
                            msgJson.type = 1;
                            List<CommentMsgJson> more = new ArrayList<>();
                            more.add(msgJson);
                            adapter.addData(more);
                        }

                    }
                });
    }

    private void fetchMyMsg(final boolean isRefresh) {
        myApi.commentMsg(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentMsgDataJson>() {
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
                    public void onNext(CommentMsgDataJson commentMsgDataJson) {
                        cursor = commentMsgDataJson.cursor;
                        DataUtils.removeCommentMsgDup(adapter, commentMsgDataJson.list);

                        if (isRefresh) {
                            adapter.setData(commentMsgDataJson.list);

                            // fetchMyMsg(true) is called here only while mCount is 0, so in
                            // practice this depends on the list alone: an empty list shows the
                            // empty view, and a null list leaves the view as it was.
                            if(mCount == 0 && commentMsgDataJson.list != null){
                                if(commentMsgDataJson.list.size() == 0){
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                }else{
                                    empty_view.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            adapter.addData(commentMsgDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (commentMsgDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (commentMsgDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // There is no further mode to switch to, so the layout goes into
                                // its no-more-data state instead of being disabled.
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }

                    }
                });
    }
}
