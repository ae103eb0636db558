/*
 * Shows a user group's members in an indexed list, lets the user rename the group and opens the
 * add-member screen with the current member uids. The group is fetched in onResume rather than
 * initViews, so data is reloaded on first show and on every return, including from
 * GroupAddMemberActivity. tv_option's selected flag starts false and is set only after a fetch
 * succeeds, and onClick checks it before opening the add-member screen. A successful rename
 * updates the name field and label, then posts a RefreshGroupTagEvent on the default EventBus.
 */
package io.ixrizo.community.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.follow.event.RefreshGroupTagEvent;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.indexablerv.IndexAdapter;
import io.ixrizo.community.widget.indexablerv.IndexLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class GroupDetailActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.indexLayout)
    IndexLayout indexLayout;
    @BindView(R.id.empty_view)
    View empty_view;
    @BindView(R.id.tv_option)
    TextView tv_option;

    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.ll_group_name)
    View ll_group_name;
    @BindView(R.id.iv_empty)
    View iv_empty;

    private GroupDetailAdapter adapter;
    private FollowApi followApi;

    private String user_group_id, name;
    private GroupDetailAdapter groupDetailAdapter;

    /**
     * Extra keys must match the ones initViews reads back.
     */
    public static void open(Context context, String user_group_id, String name) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("user_group_id", user_group_id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initViews() {
        user_group_id = getIntent().getStringExtra("user_group_id");
        name = getIntent().getStringExtra("name");
        tv_title.setText(R.string.group_group_manage);
        tv_option.setText(R.string.group_add_member);
        tv_option.setTextColor(getResources().getColor(R.color.CT_1));
        tv_option.setVisibility(View.VISIBLE);
        // Unselected means no group data has loaded yet; onClick ignores the add-member action
        // until onNext selects it.
        tv_option.setSelected(false);

        followApi = new FollowApi();
        adapter = new GroupDetailAdapter(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GroupDetailActivity.this);
        indexLayout.setLayoutManager(linearLayoutManager);

        indexLayout.setCompareMode(2);

        // This adapter is the one bound to the index layout and given the group id; tapping a row
        // opens that member's detail by uid.
        groupDetailAdapter = new GroupDetailAdapter(this);
        groupDetailAdapter.setUser_group_id(user_group_id);
        indexLayout.setAdapter(groupDetailAdapter);
        indexLayout.setOverlayStyle_Center();

        groupDetailAdapter.setOnItemContentClickListener(new IndexAdapter.OnItemContentClickListener<MemberJson>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, MemberJson entity) {
                MemberDetailActivity.open(GroupDetailActivity.this, entity.uid);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the only place a fetch starts, so it covers both the first load and reloading
        // after members are added elsewhere.
        fetchGroupDetail(true);
    }

    @OnClick({R.id.back, R.id.ll_group_name, R.id.iv_empty, R.id.tv_option})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_option:
            case R.id.iv_empty:
                // tv_option and iv_empty share this path. It collects the uids of the members
                // currently shown, or an empty list when there are none, for the add-member
                // screen.
                if (tv_option.isSelected()) {
                    List<MemberJson> data = groupDetailAdapter.getItems();
                    ArrayList<String> uids = new ArrayList<>();
                    if (data != null) {
                        for (MemberJson mj : data) {
                            uids.add(mj.uid);
                        }
                    }
                    GroupAddMemberActivity.open(this, user_group_id, name, uids);
                }
                break;

            case R.id.ll_group_name:
                createGroupDialog();
                break;
        }
    }

    /**
     * The only caller passes true, so success replaces the member list and the group name.
     */
    private void fetchGroupDetail(final boolean isRefresh) {
        followApi
                .followUserGroupDetail(user_group_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserGroupJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the empty view appears only when no members are shown, so a
                        // reload error keeps the existing list on screen.
                        if (isRefresh
                                && (groupDetailAdapter.getItems() == null || groupDetailAdapter.getItems()
                                .isEmpty())) {
                            empty_view.setVisibility(View.VISIBLE);
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(UserGroupJson userGroupJson) {
                        // Any successful reply enables the add-member action, even one whose
                        // user_group is null.
                        tv_option.setSelected(true);

                        if (isRefresh) {
                            // A null user_group leaves the list and title untouched. Otherwise the
                            // server's name replaces the field, which is what is passed to the
                            // add-member screen. A null or empty members list shows the empty
                            // view.
                            if (userGroupJson.user_group != null) {
                                name = userGroupJson.user_group.name;
                                tv_group_name.setText(name);
                                groupDetailAdapter.setData(userGroupJson.user_group.members);
                                if (userGroupJson.user_group.members != null) {
                                    if (userGroupJson.user_group.members.size() == 0) {
                                        empty_view.setVisibility(View.VISIBLE);
                                    } else {
                                        empty_view.setVisibility(View.GONE);
                                    }
                                } else {
                                    empty_view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends only the new name, with null for the other two arguments. The field and label change
     * only after the server accepts, so a failed rename leaves the old name showing.
     */
    private void updateGroupName(final String newName) {
        followApi
                .followUpdateUserGroup(user_group_id, newName, null, null)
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
                        name = newName;
                        tv_group_name.setText(newName);

                        RefreshGroupTagEvent refreshGroupTagEvent = new RefreshGroupTagEvent();
                        refreshGroupTagEvent.user_group_id = user_group_id;
                        refreshGroupTagEvent.tid = "";
                        EventBus.getDefault().post(refreshGroupTagEvent);
                    }
                });
    }

    private void createGroupDialog() {
        // The callback's name parameter shadows the field; it is forwarded to updateGroupName,
        // which updates the field on success.
        FollowGroupCreateDialog.showBottomSheetDialog(this, null, getResources().getString(R.string.group_modify), new FollowGroupCreateDialog.DialogOkCallback() {
            @Override
            public void ok(String name) {
                updateGroupName(name);
            }
        });
    }
}
