/*
 * Shows the signed-in user's groups in a pull-to-refresh list and lets them create or delete
 * groups. fetchMyGroup reloads the whole list from FollowApi on every resume and every pull, and
 * fills MyGroupAdapter. Deleting is split: the adapter drops the row locally, then calls back into
 * deleteGroup for the server call, which posts a DeleteSelectedGroupTagEvent on success. Creating
 * goes from the option button through FollowGroupCreateDialog to createGroup, which opens
 * GroupDetailActivity for the new group. Every network result is observed on the main thread
 * because the callbacks touch views.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserGroupDataJson;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.follow.event.DeleteSelectedGroupTagEvent;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MyGroupActivity extends BaseActivity {
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_option)
    TextView tv_option;

    /**
     * Assigned in initViews; all three network methods dereference it, so they depend on initViews
     * having run first.
     */
    private FollowApi followApi;
    private MyGroupAdapter adapter;

    /**
     * Needs no extras, because the list is always loaded from the server.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MyGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        tv_title.setText(R.string.group_my_group);

        // The title-bar option view becomes the "add group" action handled in onClick.
        tv_option.setText(R.string.group_add_group);
        tv_option.setTextColor(getResources().getColor(R.color.CT_1));
        tv_option.setVisibility(View.VISIBLE);
        followApi = new FollowApi();
        adapter = new MyGroupAdapter(this);
        // The adapter has already removed the row before either callback runs, so these only do
        // the follow-up work.
        adapter.setDeleteUserGroupCallback(new MyGroupAdapter.DeleteUserGroupCallback() {
            @Override
            public void delete(String user_group_id) {
                deleteGroup(user_group_id);
            }

            @Override
            public void deletedAll() {
                // Runs only once the adapter's list is empty. It overwrites the cached group-tag
                // value and switches to the empty state.
                AppInstances.getCommonPreference().edit().putString("key_group_tag_json", "").apply();
                empty_view.setVisibility(View.VISIBLE);
                empty_view.showEmpty();
            }
        });
        refreshLayout.getRecyclerView().addItemDecoration(new BHItemDecoration());
        // Only pull-to-refresh is enabled, because the endpoint returns the full list in one
        // response and onLoadMore is left empty.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMyGroup(true);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means a group made through createGroup appears when the user
        // comes back from GroupDetailActivity.
        fetchMyGroup(true);
    }

    @OnClick({R.id.back, R.id.tv_option})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_option:
                createGroupDialog();
                break;
        }
    }

    /**
     * With isRefresh true, the response replaces the adapter's data and the refresh indicator is
     * closed. With false, only an error path exists: it ends a load-more with an error.
     */
    private void fetchMyGroup(boolean isRefresh) {
        followApi.followMyUserGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserGroupDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // The error view appears only when nothing is listed yet, so a failed
                            // refresh keeps the current rows visible. Its retry click starts a
                            // fresh refresh.
                            if (adapter.getData().isEmpty()) {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showError(new EmptyView.OnErrorClickListener() {
                                    @Override
                                    public void onErrorClick() {
                                        fetchMyGroup(true);
                                    }
                                });
                            }
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                        // The toast is shown on every failure, whether or not the error view
                        // appeared.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(UserGroupDataJson userGroupDataJson) {
                        if (isRefresh) {
                            // A null list is passed straight to the adapter. Both null and
                            // zero-size results show the empty view, and only a non-empty list
                            // hides it.
                            adapter.setData(userGroupDataJson.user_groups);

                            if (userGroupDataJson.user_groups != null) {
                                if (userGroupDataJson.user_groups.size() == 0) {
                                    empty_view.setVisibility(View.VISIBLE);
                                    empty_view.showEmpty();
                                } else {
                                    empty_view.setVisibility(View.GONE);
                                }
                            } else {
                                empty_view.setVisibility(View.VISIBLE);
                                empty_view.showEmpty();
                            }
                        }
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Public because the adapter callback calls it after the row is already gone from the list. On
     * failure only a toast is shown.
     */
    public void deleteGroup(final String user_group_id) {
        followApi.followDeleteUserGroup(user_group_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        // The event carries a new item with only user_group_id set, so receivers
                        // can match on that id alone.
                        UserGroupItemJson userGroupItemJson = new UserGroupItemJson();
                        userGroupItemJson.user_group_id = user_group_id;
                        DeleteSelectedGroupTagEvent event = new DeleteSelectedGroupTagEvent(userGroupItemJson);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * On success the new group's id and name come from the response's user_group. The list
     * refreshes later, through onResume, when the user returns.
     */
    private void createGroup(String name) {
        followApi.followCreateUserGroup(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserGroupJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(UserGroupJson userGroupDataJson) {
                        GroupDetailActivity.open(MyGroupActivity.this, userGroupDataJson.user_group.user_group_id, userGroupDataJson.user_group.name);
                    }
                });
    }

    private void createGroupDialog() {
        // Both initial values are null, for a new group. The callback hands over the entered name,
        // which createGroup sends unchanged.
        FollowGroupCreateDialog.showBottomSheetDialog(this, null, null, new FollowGroupCreateDialog.DialogOkCallback() {
            @Override
            public void ok(String name) {
                createGroup(name);
            }
        });
    }

}
