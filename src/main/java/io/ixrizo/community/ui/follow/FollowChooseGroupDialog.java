/*
 * Loads the user's follow groups, shows them in a bottom sheet that ends with a create-group row,
 * and files a given uid into the groups the user checks. chooseGroup fetches the groups, refills
 * myUserGroups on the main thread and calls showChooseGroupDialog, which builds the sheet around
 * that list. createGroup shares the same list and adds new groups to its front. The confirm
 * handler reads each item's selected flag and then resets all the flags. The context passed in is
 * cast to Activity in several places, so it must be one.
 */
package io.ixrizo.community.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserGroupDataJson;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.follow.event.RefreshGroupTagEvent;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FollowChooseGroupDialog {
    /**
     * Created here, and created again in createGroup and in the confirm handler if it is ever
     * null.
     */
    private FollowApi followApi = new FollowApi();

    private Context context;
    private BottomSheetDialog dialog;
    private FollowChooseGroupAdapter adapter;
    /**
     * Holds the fetched groups followed by one placeholder item with an empty id. The placeholder
     * must stay last for the adapter to treat it as the create-group row.
     */
    private List<UserGroupItemJson> myUserGroups = new ArrayList<>();
    private BHRefreshLayout refreshLayout;

    public void chooseGroup(final Context context, final String uid) {
        this.context = context;
        followApi.followMyUserGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserGroupDataJson>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override public void onNext(UserGroupDataJson userGroupDataJson) {
                        // Once the activity is finishing, the response is dropped and no sheet is
                        // shown.
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        myUserGroups.clear();
                        if (userGroupDataJson != null && userGroupDataJson.user_groups != null && !userGroupDataJson.user_groups.isEmpty()) {
                            myUserGroups.addAll(userGroupDataJson.user_groups);
                        }
                        // The placeholder is appended even when the server returns no groups, so
                        // the sheet always offers to create one.
                        addNewUserGroupItem();
                        showChooseGroupDialog(context, uid);
                    }
                });
    }

    private void showChooseGroupDialog(final Context context, final String uid) {
        View layout_choose_group = LayoutInflater.from(context).inflate(R.layout.layout_follow_choose_group, null);

        // The dialog object is kept across calls. A sheet still open from an earlier call is
        // dismissed before its content is replaced.
        if (dialog == null) {
            dialog = new BottomSheetDialog(context);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        View tv_ignore = layout_choose_group.findViewById(R.id.tv_ignore);
        View confirm =  layout_choose_group.findViewById(R.id.tv_new_group_confirm);
        tv_ignore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        adapter = new FollowChooseGroupAdapter(context);
        adapter.setNewGroupCallback(new FollowChooseGroupAdapter.NewGroupCallback() {
            @Override public void ok() {
                // Guests are sent to the login screen rather than to the create-group dialog.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(context, 100);
                } else {
                    FollowGroupCreateDialog.showBottomSheetDialog((Activity) context, null, null, new FollowGroupCreateDialog.DialogOkCallback() {
                        @Override public void ok(String name) {
                            createGroup(name);
                        }
                    });
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                JSONArray user_group_ids = new JSONArray();
                final List<String> ug_ids = new ArrayList<>();
                JSONArray new_uids = new JSONArray();
                // The placeholder is skipped because its id is empty, so only real groups the user
                // checked are collected; ug_ids keeps a plain list of the same ids for the event.
                for (UserGroupItemJson ug : myUserGroups) {
                    if (!TextUtils.isEmpty(ug.user_group_id) && ug.selected) {
                        user_group_ids.add(ug.user_group_id);
                        ug_ids.add(ug.user_group_id);
                    }
                }

                // With nothing checked, the click does nothing and the sheet stays open.
                if (!user_group_ids.isEmpty()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    new_uids.add(uid);
                    if (followApi == null) followApi = new FollowApi();
                    // Sends the checked group ids and a one-element array holding uid, with the
                    // other two arguments null. On success it posts a RefreshGroupTagEvent that
                    // carries the checked ids and has isOnlyRefreshGroup set.
                    followApi.followUpdateUserGroup(user_group_ids, null, new_uids, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                        @Override public void onCompleted() {

                        }

                        @Override public void onError(Throwable e) {
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                        }

                        @Override public void onNext(EmptyJson emptyJson) {
                            RefreshGroupTagEvent event = new RefreshGroupTagEvent();
                            event.user_group_ids = ug_ids;
                            event.isOnlyRefreshGroup = true;
                            EventBus.getDefault().post(event);
                        }
                    });
                    // Called after subscribing rather than in onNext, so the checks are cleared
                    // whether or not the update succeeds.
                    clearUserGroupSelected();
                }
            }
        });
        refreshLayout = (BHRefreshLayout) layout_choose_group.findViewById(R.id.refreshlayout);
        // Refresh and load-more are both turned off, which leaves the layout as a plain scrolling
        // list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        adapter.setData(myUserGroups);
        refreshLayout.setAdapter(adapter);
        // Sized after the adapter gets its data, because the height depends on the row count.
        resetRecyclerViewHeight();

        dialog.setContentView(layout_choose_group);
        dialog.show();
    }

    private void resetRecyclerViewHeight() {
        // The part of the sheet outside the list is taken as 133 dp plus the height from
        // getBottomKeyboardHeight, and each row is taken as 55 dp, placeholder included.
        int layoutTopBottomHeight = UIUtils.dpToPx(133) + getBottomKeyboardHeight(context);
        int finalRvHeight = UIUtils.dpToPx(55) * (myUserGroups.size());
        ViewGroup.LayoutParams layoutParams = refreshLayout.getLayoutParams();
        // Cap the list so the whole sheet stays within two thirds of the screen
        if (layoutTopBottomHeight + finalRvHeight > UIUtils.getScreenHeight() * 2 / 3) {
            // Example: on an 1800 px screen the cap is 1800*2/3 = 1200 px. With 400 px of fixed
            // parts and five 165 px rows, 400 + 825 = 1225 exceeds the cap, so the list gets 1200
            // - 400 = 800 px and scrolls.
            layoutParams.height = UIUtils.getScreenHeight() * 2 / 3 - layoutTopBottomHeight;
        } else {
            layoutParams.height = finalRvHeight;
        }
        refreshLayout.setLayoutParams(layoutParams);
    }

    private void addNewUserGroupItem() {
        UserGroupItemJson ug = new UserGroupItemJson();
        ug.user_group_id = "";
        // An empty id with isNewGroup set marks this item as the placeholder. The adapter shows it
        // as the create-group row and the confirm handler skips it.
        ug.isNewGroup = true;
        myUserGroups.add(ug);
    }

    private void clearUserGroupSelected() {
        for (UserGroupItemJson ug : myUserGroups) {
            ug.selected = false;
        }
    }

    private void createGroup(String name) {
        if (followApi == null) followApi = new FollowApi();

        followApi.followCreateUserGroup(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserGroupJson>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override public void onNext(UserGroupJson userGroupDataJson) {
                        if (userGroupDataJson != null && userGroupDataJson.user_group != null) {
                            // The new group is preselected and put at index 0, so it shows first
                            // with a check mark and the placeholder stays last.
                            userGroupDataJson.user_group.selected = true;
                            myUserGroups.add(0, userGroupDataJson.user_group);
                            // The list is handed to the adapter again and the height is
                            // recomputed, because the row count grew by one.
                            adapter.setData(myUserGroups);
                            resetRecyclerViewHeight();
                        }
                    }
                });
    }

    // Difference between the real screen height and the usable display height
    public int getBottomKeyboardHeight(Context context) {
        int screenHeight = getAccurateScreenDpi(context)[1];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // If getAccurateScreenDpi fails, screenHeight is 0 and this result comes out negative.
        int heightDifference = screenHeight - dm.heightPixels;
        return heightDifference;
    }

    /**
     * Reads the full display size in pixels, width at index 0 and height at index 1, by calling
     * Display.getRealMetrics through reflection. If any step throws, the stack trace is printed
     * and both entries stay 0.
     */
    public int[] getAccurateScreenDpi(Context context) {
        int[] screenWH = new int[2];
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        int widthPixels = 0;
        int heightPixels = 0;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
            screenWH[0] = widthPixels;
            screenWH[1] = heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWH;
    }
}
