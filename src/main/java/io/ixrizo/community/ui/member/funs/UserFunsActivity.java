/*
 * Shows the funs list for the uid passed in the intent, using the same FunsAdapter, layout and
 * refresh layout as FunsActivity. initViews reads the uid into mUid, hooks refresh and load-more
 * to fetchFuns and starts with a refresh. fetchFuns loads userFunsData for a different uid, or
 * myFunsData when the uid equals the account's own id. Both branches share the cursor field and
 * handle responses the same way: they replace rows on refresh, append on load-more, and let
 * has_more control further paging.
 */
package io.ixrizo.community.ui.member.funs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserFunsActivity extends BaseActivity {
    /**
     * Extra key under which open stores the uid and initViews reads it back.
     */
    public static final String INTENT_UID = "uid";
    /**
     * If the screen was started without the extra, getStringExtra returns null and that null is
     * passed to every fetch.
     */
    private String mUid;
    private FunsAdapter adapter;
    private FollowApi followApi;
    /**
     * Paging position from the last response; null asks for the first page. Both request branches
     * read and write it.
     */
    private String cursor;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    public static void open(Context context, String uid) {
        Intent intent = new Intent(context, UserFunsActivity.class);
        intent.putExtra(INTENT_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        // The uid is read before the first fetch, and every later refresh and load-more passes the
        // same mUid.
        mUid = getIntent().getStringExtra(INTENT_UID);
        tv_title.setText("粉丝列表");
        adapter = new FunsAdapter(this);

        refreshLayout.setAdapter(adapter);
        followApi = new FollowApi();
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFuns(true, mUid);
            }

            @Override
            public void onLoadMore() {
                fetchFuns(false, mUid);
            }
        });
        fetchFuns(true, mUid);
    }

    @OnClick(R.id.back_btn)
    public void onClick(View view) {
        finish();
    }


    /**
     * isRefresh clears the cursor and selects setData over addData. It is final so the
     * asynchronous callbacks finish the matching indicator.
     */
    private void fetchFuns(final boolean isRefresh, String uid) {
        if (isRefresh) {
            cursor = null;
        }
        // TextUtils.equals also treats two nulls as equal. Any uid that differs from the account
        // id takes the userFunsData branch, and the matching uid takes the myFunsData branch.
        if (!TextUtils.equals(uid, AccountManager.getInstance().getId())) {
            followApi.userFunsData(uid, cursor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FunsDataJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed refresh shows an error view that retries a full refresh for
                            // mUid. A failed load-more keeps the rows and ends the indicator with
                            // an error.
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        fetchFuns(true, mUid);
                                    }
                                });

                            } else {
                                refreshLayout.finishLoadmoreWithError();
                            }
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override
                        public void onNext(FunsDataJson funsDataJson) {
                            // The cursor is stored before the list is handled, so the next
                            // load-more continues after this page even when the page is empty.
                            cursor = funsDataJson.cursor;
                            if (isRefresh) {
                                adapter.setData(funsDataJson.list);
                                // A null list leaves empty_view unchanged. A list of size 0 shows
                                // the empty state, and a longer list hides it.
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
                                // After a refresh, resetNoMoreData clears a previous end-of-list
                                // state, so paging works again when has_more is true. When it is
                                // false, load-more is turned off.
                                if (funsDataJson.has_more) {
                                    refreshLayout.resetNoMoreData();
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                // After a load-more, has_more false marks the end, so no further
                                // load-more is offered.
                                if (funsDataJson.has_more) {
                                    refreshLayout.finishLoadmore();
                                } else {
                                    refreshLayout.finishLoadmoreWithNoMoreData();
                                }
                            }
                        }
                    });
        } else {
            // This branch runs for the account's own uid and handles errors and pages exactly like
            // the branch above.
            followApi.myFunsData(true, cursor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FunsDataJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        // The retry passes the account id itself, which equals
                                        // itself in the check above, so it returns to this same
                                        // branch.
                                        fetchFuns(true, AccountManager.getInstance().getId());
                                    }
                                });

                            } else {
                                refreshLayout.finishLoadmoreWithError();
                            }
                        }

                        @Override
                        public void onNext(FunsDataJson funsDataJson) {
                            // As above, the cursor is stored before the list so the next load-more
                            // continues from here.
                            cursor = funsDataJson.cursor;
                            if (isRefresh) {
                                adapter.setData(funsDataJson.list);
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

                            // The refresh and load-more endings follow the same has_more rules as
                            // the other branch.
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                                if (funsDataJson.has_more) {
                                    refreshLayout.resetNoMoreData();
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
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

}
