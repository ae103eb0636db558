/*
 * Shows the signed-in account's comments as a vertical list with pull-to-refresh and load-more
 * paging. initViews wires both gestures to fetchMyComments and then starts a first refresh. The
 * cursor field carries the server's paging position from one call to the next: a refresh clears
 * it, and each response replaces it. Results are handled on the main thread, where a refresh
 * replaces the adapter data, a load-more appends to it, and has_more decides whether load-more
 * stays available. A DeleteCommentEvent removes a row only when the row at the event's position
 * has the same cid.
 */
package io.ixrizo.community.ui.my;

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
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.json.comment.PostCommentJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.event.DeleteCommentEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的评论
 */

public class MyCommentActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.srl)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private MyCommentAdapter adapter;
    private CommentApi commentApi;
    /**
     * Paging token from the latest successful response; null asks for the first page. Only onNext
     * sets it, so a failed load-more keeps the token of the last page that loaded.
     */
    private String cursor;

    public static void open(Context context) {
        Intent intent = new Intent(context, MyCommentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list_fill;
    }

    @Override
    protected void initViews() {
        tv_title.setText("我的评论");
        adapter = new MyCommentAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BHBottomItemDecoration());
        commentApi = new CommentApi();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                fetchMyComments(true);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                fetchMyComments(false);
            }
        });
        // The first load runs as a refresh, so it starts with a null cursor and can show the empty
        // or error view.
        fetchMyComments(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteCommentEvent deleteCommentEvent) {
        // Both the position and the cid must match. If the list changed after the event was built,
        // that position may now hold a different comment, and removing by position alone would
        // drop the wrong row.
        if (deleteCommentEvent != null && adapter != null && deleteCommentEvent.position < adapter.getData().size() && deleteCommentEvent.commentJson.cid.equals(adapter.getData().get(deleteCommentEvent.position).cid)) {
            adapter.remove(deleteCommentEvent.position);
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        finish();
    }

    private void fetchMyComments(final boolean isRefresh) {
        if (isRefresh) {
            // With no cursor the request returns the first page. A load-more keeps the cursor from
            // the previous response so it asks for the next page.
            cursor = null;
        }
        // Results are delivered on the main thread because the callbacks update the adapter and
        // the views.
        commentApi.userComment(AccountManager.getInstance().getId(), cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostCommentJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load-more only shows the toast and ends the footer. The error
                        // view with retry is shown only for refreshes, where the list may be empty.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // 如果是第一次，一定要显示错误的界面
                        if(isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    // Retry runs a full refresh, which clears the cursor and
                                    // reloads from the first page.
                                    fetchMyComments(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }

                    @Override
                    public void onNext(final PostCommentJson commentJson) {
                        // The cursor is saved first so the next load-more continues from this
                        // response.
                        cursor = commentJson.cursor;

                        if (isRefresh) {
                        adapter.setData(commentJson.list);
                        // When the list is null, the empty view is left as it was.
                        if (commentJson.list != null) {
                            if (commentJson.list.size() == 0) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            } else {
                                empty_view.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        adapter.addData(commentJson.list);
                    }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (commentJson.has_more) {
                                // This clears any "no more data" state left by an earlier
                                // load-more that reached the end, so paging can start again after
                                // the refresh.
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                // With only one page, load-more is switched off instead of showing
                                // an end-of-list footer.
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (commentJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // Ends the load and marks the end of the list. Further load-more
                                // gestures make no requests until a refresh calls resetNoMoreData.
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}
