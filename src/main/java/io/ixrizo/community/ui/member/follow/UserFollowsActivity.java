/*
 * Activity that lists the users a given user follows, loaded page by page with a server-supplied
 * cursor. Pull-to-refresh and the initial load call fetchFollows with isRefresh true, which clears
 * the cursor and replaces the list. Load-more calls it with false, which appends and continues
 * from the stored cursor. Each response updates the cursor and decides whether load-more stays
 * available. The option button in the title bar opens the group screen for a signed-in account, or
 * the login screen for a guest.
 */
package io.ixrizo.community.ui.member.follow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.folllow.FunsDataJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.follow.MyGroupActivity;
import io.ixrizo.community.ui.member.funs.FunsAdapter;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserFollowsActivity extends BaseActivity {

    public static final String INTENT_UID = "uid";
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_option)
    TextView tv_option;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    private String mUid;
    private FunsAdapter adapter;
    private FollowApi followApi;
    /**
     * This is the paging token from the last response. Null means the next request starts from the
     * first page.
     */
    private String cursor;

    public static void open(Context context, String uid) {
        Intent intent = new Intent(context, UserFollowsActivity.class);
        // The uid extra is read back in initViews under the same key.
        intent.putExtra(INTENT_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {

        mUid = getIntent().getStringExtra(INTENT_UID);
        tv_title.setText(R.string.follow);
        adapter = new FunsAdapter(this);
        refreshLayout.setAdapter(adapter);
        followApi = new FollowApi();
        // Refresh and load-more share fetchFollows, and the boolean selects between replacing and
        // appending.
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFollows(true, mUid);
            }

            @Override
            public void onLoadMore() {
                fetchFollows(false, mUid);
            }
        });
        // The first load is treated as a refresh, so it clears the cursor and sets load-more from
        // has_more.
        fetchFollows(true, mUid);

        tv_option.setText(R.string.group_my_group);
        tv_option.setVisibility(View.VISIBLE);
        tv_option.setTextColor(getResources().getColor(R.color.CT_1));
        tv_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to LoginActivity with request code 101, and other accounts go to
                // MyGroupActivity.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(UserFollowsActivity.this, 101);
                } else {
                    MyGroupActivity.open(UserFollowsActivity.this);
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }


    /**
     * Loads one page of followed users and updates the cursor, the list, the empty view and the
     * refresh layout's state.
     */
    private void fetchFollows(final boolean isRefresh, String uid) {
        if (isRefresh) {
            // Clearing the cursor makes a refresh start again from the first page instead of where
            // the last load-more stopped.
            cursor = null;
        }
        followApi.userFollowsData(uid, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FunsDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed refresh ends the refresh animation and shows a retry view that
                        // refetches from the first page. A failed load-more only ends the
                        // load-more state, so the rows already shown stay.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetchFollows(true, mUid);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(FunsDataJson funsDataJson) {
                        // The cursor is stored before the branches, so it advances on a refresh as
                        // well as on a load-more.
                        cursor = funsDataJson.cursor;
                        if (isRefresh) {
                            // A refresh replaces the rows. The empty view is toggled only for a
                            // non-null list, so a null list keeps its previous visibility.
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
                            // Load-more appends the page after the rows already shown.
                            adapter.addData(funsDataJson.list);
                        }

                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // After a refresh, has_more turns load-more on or off. resetNoMoreData
                            // clears a no-more-data state left by an earlier round. For example,
                            // page one with has_more true enables load-more, and a later page with
                            // has_more false ends with no more data. A new refresh with has_more
                            // true then resets that state.
                            if (funsDataJson.has_more) {
                                refreshLayout.resetNoMoreData();
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            // For a load-more, has_more false marks the list as finished, and true
                            // leaves load-more ready for the next cursor.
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
