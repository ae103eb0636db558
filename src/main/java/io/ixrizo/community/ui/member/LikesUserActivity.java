/*
 * Shows the users returned by postLikeUsers for the post id passed in the "pid" extra, as a list
 * with pull-to-refresh and cursor-based load-more. initViews sets the title from a string
 * resource, reads the id, creates the adapter and PostApi, connects both refresh gestures to
 * fetchUsers and starts the first load. Each fetchUsers call sends the current cursor. It keeps
 * the cursor from the reply, then replaces the rows on a refresh or appends them on a load-more,
 * and updates the empty view and refresh layout to match.
 */
package io.ixrizo.community.ui.member;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.member.funs.FunsAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LikesUserActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private FunsAdapter adapter;
    /**
     * cursor is null before the first page and after each refresh; every successful reply
     * overwrites it.
     */
    private String pid, cursor;
    private PostApi postApi;


    public static void open(Context context, String pid) {
        Intent intent = new Intent(context, LikesUserActivity.class);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        tv_title.setText(getResources().getString(R.string.like_people));
        // pid is read before fetchUsers below, because each request is made for this id.
        pid = getIntent().getStringExtra("pid");
        adapter = new FunsAdapter(this);
        refreshLayout.setAdapter(adapter);
        postApi = new PostApi();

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
     * isRefresh decides both the request (cursor cleared or kept) and how the reply is applied
     * (setData versus addData).
     */
    private void fetchUsers(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        // Results are observed on the main thread because the callbacks update the list and the
        // empty view.
        postApi.postLikeUsers(cursor, pid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // Only a failed refresh shows the error view with a retry that runs a new
                        // refresh; a failed load-more just reports the error to the refresh
                        // layout.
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
                        // The cursor is saved before the rows are applied, so the next load-more
                        // asks for the following page.
                        cursor = funsDataJson.cursor;
                        if (isRefresh) {
                            adapter.setData(funsDataJson.list);
                            // A null list skips the empty-view update; zero items show the empty
                            // state, and any other size hides it.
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
                            // A refresh re-enables load-more, after clearing any no-more-data
                            // state, only when has_more is true; otherwise load-more stays off.
                            if (funsDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // For a load-more, has_more false ends paging with the no-more-data
                            // state until the next refresh.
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
