/*
 * Shows a paged list of posts from PostApi.postPartner in a PostAdapter inside a BHRefreshLayout.
 * Pull-to-refresh restarts from the first page, and load-more appends the next page using the
 * stored cursor. An empty view shows either the empty state or an error with a retry. A
 * DeletePostEvent removes a post from the list when its position and pid still match.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.event.DeletePostEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MyTogetherActivity extends BaseActivity {

    private PostAdapter adapter;
    private PostApi postApi;
    /**
     * Paging token from the last response; it is cleared on each refresh so the request starts
     * from the first page.
     */
    private String cursor;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    private int mType;

    public static void open(Context context) {
        Intent intent = new Intent(context, MyTogetherActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        tv_title.setText("社区共建");
        adapter = new PostAdapter(this, 8);
        refreshLayout.setAdapter(adapter);
        refreshLayout.getRecyclerView().addItemDecoration(new BHBottomItemDecoration());

        postApi = new PostApi();
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMyPost(true);
            }

            @Override
            public void onLoadMore() {
                fetchMyPost(false);
            }
        });
        fetchMyPost(true);
    }

    /**
     * Removes a deleted post only if the event's position is inside the current list and the post
     * at that position has the same pid. If the list has changed since the event was created,
     * nothing is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeletePostEvent e) {
        if (e != null && adapter != null && e.position >= 0 && e.position < adapter.getData().size()) {
            if (e.postJson.pid.equals(adapter.getData().get(e.position).pid)) {
                adapter.remove(e.position);
            }
        }
    }

    @OnClick(R.id.iv_left)
    public void onClick(View v) {
        finish();
    }

    private void fetchMyPost(final boolean isRefresh) {
        if (isRefresh) {
            // A null cursor asks postPartner for the first page. A refresh started after some
            // load-mores therefore does not continue from the old position.
            cursor = null;
        }
        postApi.postPartner(cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        if (isRefresh) {
                            // The refresh indicator is stopped before the error view appears. Its
                            // retry repeats a full refresh.
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchMyPost(true);
                                }
                            });
                        } else
                            refreshLayout.finishLoadmoreWithError();
                    }

                    @Override
                    public void onNext(PostListJson postDataJson) {
                        cursor = postDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(postDataJson.list);
                            // A null list leaves the empty view unchanged; a list of size 0 shows
                            // the empty state.
                            if (postDataJson.list != null) {
                                if (postDataJson.list.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            }
                        } else
                            adapter.addData(postDataJson.list);
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (postDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                // On the last page, load-more is disabled after a refresh. A later
                                // refresh that reports has_more resets and re-enables it.
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (postDataJson.has_more) {
                                refreshLayout.finishLoadmore();
                            } else {
                                // When a load-more returns the last page, the layout is marked as
                                // having no more data instead of being disabled.
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

}
