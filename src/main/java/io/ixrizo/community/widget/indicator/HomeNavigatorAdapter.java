/*
 * Supplies the tab titles and line indicator for a ViewPager tab bar, where tab 0 also opens a
 * drop-down popup for choosing which followed feed to show: a default entry, one of the user's
 * groups, or one of their tags. The current choice lives in flag, user_group_id, tid and groupTag,
 * is saved as JSON under the preference key "key_group_tag_json", and is announced to other
 * screens through EventBus events such as FollowUserGroupEvent and TagTidEvent. Group and tag
 * lists arrive through @Subscribe methods, which only run between onCreate and onDestroy. The
 * popup is rebuilt on every open, restores the selection from groupTag, and slides in and out by
 * animating translationY, with isAnimationing blocking tab-0 taps mid-slide. Creating and deleting
 * groups goes to FollowService through HttpEngine.
 */
package io.ixrizo.community.widget.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.UserGroupJson;
import io.ixrizo.community.json.member.MemberTagJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.follow.DefaultGroupJson;
import io.ixrizo.community.ui.follow.FollowGroupCreateDialog;
import io.ixrizo.community.ui.follow.GroupTagSaveJson;
import io.ixrizo.community.ui.follow.event.DeleteSelectedGroupTagEvent;
import io.ixrizo.community.ui.follow.event.FollowUserGroupEvent;
import io.ixrizo.community.ui.follow.event.ResetSelectedEvent;
import io.ixrizo.community.ui.follow.event.TagGroupEvent;
import io.ixrizo.community.ui.follow.event.TagTidEvent;
import io.ixrizo.community.ui.follow.event.UpdateGroupNameEvent;
import io.ixrizo.community.ui.follow.event.UserGroupEvent;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import skin.support.content.res.SkinCompatResources;

public class HomeNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Number of tabs; 0 when the constructor gets null or an empty array, in which case titles
     * stays null.
     */
    private int count;
    /**
     * Scrolling body of the popup; it is the view translated by both slide animations, and its
     * height is capped at two thirds of the screen in createPopupwindow.
     */
    private View scroll_view;
    /**
     * Title view of tab 0, replaced each time getTitleView builds index 0; it shows the name of
     * the current selection and carries the rotating triangle.
     */
    private HomeIndicatorTitleView tvFollowGroup;
    private String[] titles;
    /**
     * When true, tab index 1 shows its badge.
     */
    private boolean isShow;
    private ViewPager mViewPager;
    /**
     * Replaced by a new PopupWindow on every showPopupwindow call; a null check guards only the
     * dismiss path.
     */
    private PopupWindow mPopupwindow;
    /**
     * Default entries, the user's groups followed by a trailing add-group cell, and tags; loops
     * over fl_layout_mine_group stop at getChildCount() - 1 to skip that trailing cell.
     */
    private FlowLayout fl_layout_default_group,fl_layout_mine_group,fl_layout_mine_circle;
    /**
     * True from the start to the end of a slide animation; tab-0 taps that would open or close the
     * popup are ignored meanwhile.
     */
    private boolean isAnimationing;
    private TextView tvEditGroup;
    private View ll_root;
    /**
     * Crumb counts keyed by title text, so a title renamed through changeTitleTxt no longer finds
     * its count.
     */
    private HashMap<String, Integer> crumbData = new HashMap<>();
    /**
     * mFollow and mTag are the labels shown inside the popup for the two default entries, loaded
     * when tab 0 is built; defaultGroupSelected holds the labels shown on the tab instead.
     */
    private String mFollow;
    private String mTag;
    /**
     * True while delete icons are visible; every item tap checks it and does nothing, and
     * dismissing the popup clears it.
     */
    private boolean isEditState;
    /**
     * Current selection in the form it is saved; null when nothing is stored, and kept at its old
     * value when the stored JSON fails to parse.
     */
    private GroupTagSaveJson groupTag;

    /**
     * defaultGroup and defaultGroupSelected are parallel lists, filled together in
     * createPopupwindow with entries "1" then "2"; they stay empty until the popup is built once,
     * which resetBeforePopupBuilt uses as its test.
     */
    private List<DefaultGroupJson> defaultGroup = new ArrayList<>();
    private List<String> defaultGroupSelected = new ArrayList<>();

    /**
     * Replaced by UserGroupEvent and prepended to by createGroup; cells in fl_layout_mine_group
     * follow its order, which changeTextColor relies on.
     */
    private List<UserGroupItemJson> myUserGroups = new ArrayList<>();// 用户组

    private List<MemberTagJson> myTagGroups = new ArrayList<>();//tag组
    /**
     * Id of the selected group or tag, or "" when the selection is not of that kind; each path
     * that sets one resets the other to "", and changeTextColor reads their emptiness to tell
     * which section holds the selection.
     */
    private String user_group_id, tid;


    /**
     * Values stored in flag and in the saved GroupTagSaveJson to tell which section the selection
     * came from.
     */
    private static final int FLAG_DEFAULT = 1;// 默认分组（没有选择就默认选择关注）
    private static final int FLAG_GROUP = 2;// 用户分组
    private static final int FLAG_TAG = 3;// 标签

    /**
     * flag is -1 until a selection is made or restored; animationDuration, in milliseconds, times
     * both slides and the triangle rotation.
     */
    private int flag = -1, animationDuration = 300;


    /**
     * The array is kept, not copied, so changeTitleTxt writes into the caller's array.
     */
    public HomeNavigatorAdapter(String[] titles) {
        if(null == titles || titles.length == 0){
            count = 0;
        }else{
            count = titles.length;
            this.titles = titles;
        }
    }

    /**
     * Needed for title selection state and for every tab click; with no pager set, clicks do
     * nothing.
     */
    public void registerViewPager(ViewPager viewPager){
        this.mViewPager = viewPager;
    }

    public void unregisterViewPager(){
        mViewPager = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public IPagerTitleView getTitleView(final Context context, final int index) {
        final HomeIndicatorTitleView titleView = new HomeIndicatorTitleView(context);
        if (index == 0) {
            tvFollowGroup = titleView;
            // When titles are rebuilt while the popup is open, the new tab-0 view gets its
            // triangle turned down to match.
            if (mPopupwindow != null && mPopupwindow.isShowing()) {
                tvFollowGroup.triangleDown();
            }

            // An empty string means nothing is saved; clearData and resetBeforePopupBuilt write ""
            // for that reason.
            String json = AppInstances.getCommonPreference().getString("key_group_tag_json", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    groupTag = JSON.parseObject(json, GroupTagSaveJson.class);
                } catch (JSONException e) {

                }
            }
            mFollow = context.getString(R.string.group_popup_all_followed);
            mTag = context.getString(R.string.group_popup_my_tag);
            String saveName = context.getResources().getString(R.string.group_popup_follow);
            // Cleared before the switch so a stored default selection, or an unknown flag, leaves
            // both ids empty.
            user_group_id = "";
            tid = "";
            if (groupTag != null) {
                // Example: a saved groupTag with flag 2 and a userGroup named "A" with id "7" sets
                // the tab text to "A", user_group_id to "7" and tid to "".
                switch (groupTag.flag) {
                    case FLAG_DEFAULT:
                        if (groupTag.defaultGroup != null) {
                            // Default id "1" shows the follow label and "2" the tag label; any
                            // other id or no default part falls back to the follow label.
                            if (TextUtils.equals(groupTag.defaultGroup.defaultId, "1")) {
                                saveName = context.getResources().getString(R.string.group_popup_follow);
                            } else if (TextUtils.equals(groupTag.defaultGroup.defaultId, "2")) {
                                saveName = context.getResources().getString(R.string.group_popup_tag);
                            } else {
                                saveName = context.getResources().getString(R.string.group_popup_follow);
                            }
                        } else {
                            saveName = context.getResources().getString(R.string.group_popup_follow);
                        }
                        break;
                    case FLAG_GROUP:
                        saveName = groupTag.userGroup.name;
                        user_group_id = groupTag.userGroup.user_group_id;
                        break;
                    case FLAG_TAG:
                        saveName = groupTag.memberTag.name;
                        tid = groupTag.memberTag.tid;
                        break;
                    default:
                        saveName = context.getString(R.string.group_popup_follow);
                        break;
                }

            }

            tvFollowGroup.setText(saveName);


        }else{
            titleView.setText(titles[index]);
        }

        // Selection follows the pager's current page; with no pager every tab is built deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        }else {
            titleView.onDeselected(index, getCount());
        }

        if (isShow && index == 1) {
            titleView.showBadge();
        } else {
            titleView.hideBadge();
        }

        // Uses titles[index] as the key even for tab 0, whose visible text is the saved selection
        // name instead.
        Integer crumbCount = crumbData.get(titles[index]);
        if(null != crumbCount){
            titleView.setCrumbCount(crumbCount);
        }


        // A tap on tab 0 while already on page 0 toggles the popup; a tap on any other tab closes
        // an open popup; every tap then switches the page.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != mViewPager){
                    // Checks the current item before setCurrentItem runs, so the first tap on tab
                    // 0 from another page only switches pages.
                    if (mViewPager.getCurrentItem() == 0 && index == 0 && !isAnimationing) {
                        if (mPopupwindow != null && mPopupwindow.isShowing()) {
                            dismissPopupwindowAnimation();
                        }else {
                            showPopupwindow(context, titleView);
                        }
                    }
                    if (index != 0 && mPopupwindow != null && mPopupwindow.isShowing() && !isAnimationing) {
                        dismissPopupwindowAnimation();
                    }

                    mViewPager.setCurrentItem(index);
                }
            }
        });
        return titleView;
    }


    /**
     * Inflates a new popup, builds the three sections, measures the content to find the slide
     * distance and starts the enter slide at once; showPopupwindow shows the window right after
     * this returns.
     */
    private PopupWindow createPopupwindow(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_follow_tag, null);
        mPopupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Leaving the popup always leaves edit mode, so item taps work on the next open.
        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isEditState = false;
            }
        });
        tvEditGroup = (TextView) view.findViewById(R.id.tv_edit_group_tag);
        fl_layout_default_group = (FlowLayout) view.findViewById(R.id.fl_layout_default_group);
        fl_layout_mine_group = (FlowLayout) view.findViewById(R.id.fl_layout_mine_group);
        fl_layout_mine_circle = (FlowLayout) view.findViewById(R.id.fl_layout_mine_circle);
        ll_root = view.findViewById(R.id.ll_root);
        View ll_container = view.findViewById(R.id.ll_container);
        scroll_view = view.findViewById(R.id.scroll_view);
        // ll_container takes taps on the content area so they never reach ll_root, whose tap
        // closes the popup.
        ll_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拦截内容区域的点击，避免触发外层关闭弹窗
            }
        });
        ll_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupwindowAnimation();
            }
        });
        final String edit = context.getString(R.string.group_edit);
        final String complete = context.getString(R.string.group_complete);
        // INVISIBLE rather than GONE keeps the button's space when the user has no groups.
        tvEditGroup.setVisibility(myUserGroups.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // The button text itself holds the mode: matching the edit label turns edit mode on and
        // swaps to the complete label, anything else turns it off.
        tvEditGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The group section always holds at least the add-group cell once built, so this
                // only skips a section that was never filled.
                if(fl_layout_mine_group != null && fl_layout_mine_group.getChildCount() > 0){
                    if (edit.equals(tvEditGroup.getText().toString())) {

                        isEditState = true;

                        tvEditGroup.setText(complete);
                        for (int i = 0; i < fl_layout_mine_group.getChildCount() - 1; i++) {
                            ImageView iv_follow_tag_delete = (ImageView) fl_layout_mine_group.getChildAt(i).findViewById(R.id.iv_follow_tag_delete);
                            iv_follow_tag_delete.setVisibility(View.VISIBLE);
                        }
                        // Greys every label while editing; leaving edit mode restores normal
                        // colour and re-highlights the selection.
                        changeTextColor(true, context, R.color.CT_3);

                    } else {

                        isEditState = false;

                        tvEditGroup.setText(edit);
                        for (int i = 0; i < fl_layout_mine_group.getChildCount() - 1; i++) {
                            ImageView iv_follow_tag_delete = (ImageView) fl_layout_mine_group.getChildAt(i).findViewById(R.id.iv_follow_tag_delete);
                            iv_follow_tag_delete.setVisibility(View.GONE);
                        }
                        changeTextColor(false, context, R.color.CT_1);
                    }
                }
            }
        });
        // Rebuilt on every open; index 0 pairs the follow labels with id "1" and index 1 the tag
        // labels with id "2".
        defaultGroupSelected.clear();
        defaultGroupSelected.add(context.getResources().getString(R.string.group_popup_follow));
        defaultGroupSelected.add(context.getResources().getString(R.string.group_popup_tag));
        defaultGroup.clear();
        defaultGroup.add(new DefaultGroupJson("1", mFollow));
        defaultGroup.add(new DefaultGroupJson("2", mTag));
        // Order matters: the default section may save a default selection when nothing is stored,
        // then the group and tag sections overwrite tvFollowGroup if the cached selection matches
        // one of theirs.
        createDefaultGroupView(context, mFollow, mTag);

        createMyGroupView(context, mFollow);

        createMyTagView(context);

        // Measures at exact screen width and unbounded height to get the content's natural height
        // before the window is shown.
        ll_container.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int animValue;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scroll_view.getLayoutParams();
        // Example: with a screen height of 1800 the cap is 1200; content of 1500 gets scroll_view
        // height 1200 and slides from -1200, while content of 900 keeps its height and slides from
        // -900.
        if (ll_container.getMeasuredHeight() > 2 * UIUtils.getScreenHeight() / 3) {
            params.height = 2 * UIUtils.getScreenHeight() / 3;
            animValue = params.height;
        } else {
            animValue = ll_container.getMeasuredHeight();
        }
        scroll_view.setLayoutParams(params);
        // Slides from fully above its resting place down to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(-animValue, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scroll_view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationing = true;
                // Rotates the tab triangle over the same duration as the slide.
                tvFollowGroup.triangleMarkRotate(animationDuration);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(animationDuration);
        animator.start();
        // Animation style 0 turns off the window's own animation so only the translation shows.
        mPopupwindow.setAnimationStyle(0);
        // With focus and outside touches off, closing relies on the ll_root tap and on tab taps.
        mPopupwindow.setFocusable(false);
        mPopupwindow.setOutsideTouchable(false);
        return mPopupwindow;
    }

    private void createDefaultGroupView(final Context context, String followedPeople, String myTag) {
        // One cell per default entry, with a click that selects it, followed by restoring the
        // cached selection; delete icons stay hidden since default entries cannot be deleted.
        for (int i = 0; i < defaultGroup.size(); i++) {
            final DefaultGroupJson dg = defaultGroup.get(i);
            View layout = LayoutInflater.from(context).inflate(R.layout.view_follow_tag, null);
            ImageView ivDelete = (ImageView) layout.findViewById(R.id.iv_follow_tag_delete);
            TextView textView = (TextView) layout.findViewById(R.id.tv_follow_tag_name);
            final int finalI = i;
            textView.setText(dg.defaultName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap posts FollowUserGroupEvent(0, null, null) for id "1" or
                    // TagTidEvent(null) for id "2", then saves this entry as the default
                    // selection.
                    if (!isEditState) {
                        textView.setSelected(true);
                        textView.setText(dg.defaultName);
                        tvFollowGroup.setText(defaultGroupSelected.get(finalI));
                        dismissPopupwindowAnimation();
                        // 发送选择分组的事件
                        if ("1".equals(dg.defaultId)) {
                            FollowUserGroupEvent followUserGroupEvent = new FollowUserGroupEvent(0, null, null);
                            EventBus.getDefault().post(followUserGroupEvent);
                        }else if ("2".equals(dg.defaultId)) {
                            TagTidEvent tagTidEvent = new TagTidEvent(null);
                            EventBus.getDefault().post(tagTidEvent);
                        }
                        flag = FLAG_DEFAULT;
                        user_group_id = "";
                        tid = "";
                        groupTag = new GroupTagSaveJson(flag, dg);
                        saveGroupTagJson(groupTag);

                    }
                }
            });

            // 根据缓存的groupTag数据处理选择
            if (groupTag != null) {
                // A stored default selection highlights the entry whose id matches and saves it
                // again; with no default part and no group or tag, entry 0 is chosen.
                if (groupTag.defaultGroup != null) {
                    if (dg.defaultId.equals(groupTag.defaultGroup.defaultId)) {
                        flag = FLAG_DEFAULT;
                        user_group_id = "";
                        tid = "";
                        textView.setSelected(true);
                        textView.setText(dg.defaultName);
                        groupTag = new GroupTagSaveJson(flag, dg);
                        saveGroupTagJson(groupTag);
                        tvFollowGroup.setText(defaultGroupSelected.get(finalI));
                    }
                } else {
                    if (groupTag.userGroup == null && groupTag.memberTag == null) {
                        flag = FLAG_DEFAULT;
                        user_group_id = "";
                        tid = "";
                        textView.setSelected(true);
                        textView.setText(defaultGroup.get(0).defaultName);
                        groupTag = new GroupTagSaveJson(flag, defaultGroup.get(0));
                        saveGroupTagJson(groupTag);
                        tvFollowGroup.setText(defaultGroupSelected.get(0));
                    }
                }
            } else {
                // Nothing stored: on i = 0 entry 0 is selected and saved, which makes groupTag
                // non-null, so on i = 1 the id "2" does not match "1" and nothing changes.
                flag = FLAG_DEFAULT;
                user_group_id = "";
                tid = "";
                textView.setSelected(true);
                textView.setText(defaultGroup.get(0).defaultName);
                groupTag = new GroupTagSaveJson(flag, defaultGroup.get(0));
                saveGroupTagJson(groupTag);
                tvFollowGroup.setText(defaultGroupSelected.get(0));
            }

            ivDelete.setVisibility(View.GONE);
            fl_layout_default_group.addView(layout);
        }
    }

    private void createMyGroupView(final Context context, String followedPeople) {
        // One cell per user group, each with select and delete handlers, then the add-group cell
        // appended last.
        for (int i = 0; i < myUserGroups.size(); i++) {
            final UserGroupItemJson ug = myUserGroups.get(i);
            View layoutFollowGroup = LayoutInflater.from(context).inflate(R.layout.view_follow_tag, null);
            ImageView ivDelete = (ImageView) layoutFollowGroup.findViewById(R.id.iv_follow_tag_delete);
            TextView textView = (TextView) layoutFollowGroup.findViewById(R.id.tv_follow_tag_name);
            textView.setText(ug.name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a group posts FollowUserGroupEvent with 2 and the group, then
                    // saves it as a group selection.
                    if (!isEditState) {
                        tvFollowGroup.setText(ug.name);
                        dismissPopupwindowAnimation();
                        // 发送选择分组的事件
                        FollowUserGroupEvent followUserGroupEvent = new FollowUserGroupEvent(2, ug, ug.name);
                        EventBus.getDefault().post(followUserGroupEvent);
                        flag = FLAG_GROUP;
                        user_group_id = ug.user_group_id;
                        tid = "";
                        groupTag = new GroupTagSaveJson(flag, ug, null);
                        saveGroupTagJson(groupTag);
                    }
                }
            });

            // 根据缓存的groupTag数据处理选择
            if (groupTag != null) {
                // flag becomes FLAG_GROUP whenever the stored flag is a group, but the title,
                // highlight and id are set only for the cell whose id matches.
                if (groupTag.flag == FLAG_GROUP) {
                    flag = FLAG_GROUP;
                    if (groupTag.userGroup != null && ug.user_group_id.equals(groupTag.userGroup.user_group_id)) {
                        tvFollowGroup.setText(groupTag.userGroup.name);
                        textView.setSelected(true);
                        user_group_id = ug.user_group_id;
                        tid = "";
                    }
                }
            }
            ivDelete.setVisibility(View.GONE);
            // The delete icon appears only in edit mode; confirming falls back to the first
            // default entry if this group was selected, then removes the cell, the list entry and
            // the server copy.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BHAlertDialog.Builder(context)
                            .setCancel(context.getString(R.string.group_cancel), null)
                            .setConfirm(context.getString(R.string.group_determine), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (textView.isSelected()) {
                                        flag = FLAG_DEFAULT;
                                        groupTag = new GroupTagSaveJson(flag, defaultGroup.get(0));
                                        saveGroupTagJson(groupTag);
                                        tvFollowGroup.setText(defaultGroupSelected.get(0));
                                        TextView tvName = (TextView) fl_layout_default_group.getChildAt(0).findViewById(R.id.tv_follow_tag_name);
                                        tvName.setSelected(true);
                                        tvName.setText(defaultGroup.get(0).defaultName);
                                        user_group_id = "";
                                        tid = "";

                                        FollowUserGroupEvent followUserGroupEvent = new FollowUserGroupEvent(0, null, null);
                                        EventBus.getDefault().post(followUserGroupEvent);
                                    }
                                    // Removing the cell and the list entry together keeps cell
                                    // positions matching myUserGroups indices, which
                                    // changeTextColor reads by position.
                                    fl_layout_mine_group.removeView(layoutFollowGroup);
                                    myUserGroups.remove(ug);
                                    // The local removal has already happened; a failed request
                                    // only shows a toast.
                                    deleteGroup(ug.user_group_id);
                                }
                            }).setMessage(context.getString(R.string.group_delete_group_hint)).show();
                }
            });
            fl_layout_mine_group.addView(layoutFollowGroup);
        }
        // The add-group cell is always last; guests are sent to login, others get the create
        // dialog, and the popup closes either way unless in edit mode.
        View layoutNewGroup = LayoutInflater.from(context).inflate(R.layout.view_follow_add_group, null);
        TextView tvNewGroup = (TextView) layoutNewGroup.findViewById(R.id.tv_follow_tag_name);
        tvNewGroup.setText(R.string.group_new_group_hint);
        tvNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditState) {
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        LoginActivity.open(context, 100);
                    } else {
                        createGroupDialog(context);
                    }
                    dismissPopupwindowAnimation();
                }
            }
        });
        fl_layout_mine_group.addView(layoutNewGroup);
    }

    private void createMyTagView(final Context context) {
        // One cell per tag with a select handler; tags get no delete handler and edit mode does
        // not show their delete icons.
        for (int i = 0; i < myTagGroups.size(); i++) {
            final int position = i;
            final MemberTagJson tg = myTagGroups.get(position);
            View layout = LayoutInflater.from(context).inflate(R.layout.view_follow_tag, null);
            ImageView ivDelete = (ImageView) layout.findViewById(R.id.iv_follow_tag_delete);
            TextView textView = (TextView) layout.findViewById(R.id.tv_follow_tag_name);
            textView.setText(tg.name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a tag posts TagTidEvent with its tid and saves it as a tag
                    // selection.
                    if (!isEditState) {
                        tvFollowGroup.setText(tg.name);
                        dismissPopupwindowAnimation();
                        // 发送选择标签的事件
                        TagTidEvent tagTidEvent = new TagTidEvent(tg.tid);
                        EventBus.getDefault().post(tagTidEvent);
                        flag = FLAG_TAG;
                        user_group_id = "";
                        tid = tg.tid;
                        groupTag = new GroupTagSaveJson(flag, null, tg);
                        saveGroupTagJson(groupTag);
                    }
                }
            });

            // 根据缓存的groupTag数据处理选择
            if (groupTag != null) {
                // As with groups, flag becomes FLAG_TAG for any stored tag selection, while only
                // the cell with the matching tid is highlighted.
                if (groupTag.flag == FLAG_TAG) {
                    flag = FLAG_TAG;
                    if (groupTag.memberTag != null && tg.tid.equals(groupTag.memberTag.tid)) {
                        textView.setSelected(true);
                        user_group_id = "";
                        tid = groupTag.memberTag.tid;
                        tvFollowGroup.setText(groupTag.memberTag.name);
                    }
                }

            }
            ivDelete.setVisibility(View.GONE);
            fl_layout_mine_circle.addView(layout);
        }
    }

    /**
     * Each open builds a new popup, which also starts the enter slide, then anchors it below the
     * tapped tab.
     */
    private void showPopupwindow(final Context context, View v) {
        createPopupwindow(context);
        mPopupwindow.showAsDropDown(v);
    }

    private void dismissPopupwindowAnimation() {
        // Reads scroll_view, so the popup must have been built at least once; it slides up by the
        // body's current height and dismisses the window only when the slide ends.
        ValueAnimator animator = ValueAnimator.ofFloat(0, -scroll_view.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scroll_view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationing = true;
                tvFollowGroup.triangleMarkRotate(animationDuration);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationing = false;
                if(null != mPopupwindow){
                    mPopupwindow.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(animationDuration);
        animator.start();
    }

    private void changeTextColor(boolean isEdit, Context context, int colorId) {
        // In edit mode the default and tag labels and the add-group label take colorId; when
        // leaving edit mode the current selection is found again from the ids and tab text and
        // drawn in CM.
        for (int i = 0; i < fl_layout_default_group.getChildCount(); i++) {
            TextView tv = (TextView) fl_layout_default_group.getChildAt(i).findViewById(R.id.tv_follow_tag_name);
            tv.setTextColor(context.getResources().getColor(colorId));
            // A default entry counts as selected when both ids are empty and the tab text equals
            // that entry's tab label.
            if (!isEdit && TextUtils.isEmpty(user_group_id) && TextUtils.isEmpty(tid) && TextUtils.equals(tvFollowGroup.getTextValue(), defaultGroupSelected.get(i))) {
                tv.setTextColor(context.getResources().getColor(R.color.CM));
                tv.setSelected(true);
            }
        }
        for (int i = 0; i < fl_layout_mine_group.getChildCount() - 1; i++) {
            TextView tv = (TextView) fl_layout_mine_group.getChildAt(i).findViewById(R.id.tv_follow_tag_name);
            // Group labels are always set to CT_1 whatever colorId is; a group counts as selected
            // when tid is empty and its id matches.
            tv.setTextColor(context.getResources().getColor(R.color.CT_1));
            if (!isEdit && TextUtils.isEmpty(tid) && TextUtils.equals(user_group_id, myUserGroups.get(i).user_group_id)) {
                tv.setTextColor(context.getResources().getColor(R.color.CM));
                tv.setSelected(true);
            }
        }
        // The last child is the add-group cell.
        TextView tv_my_group = (TextView) fl_layout_mine_group.getChildAt(fl_layout_mine_group.getChildCount() - 1).findViewById(R.id.tv_follow_tag_name);
        tv_my_group.setTextColor(context.getResources().getColor(colorId));
        for (int i = 0; i < fl_layout_mine_circle.getChildCount(); i++) {
            TextView tv = (TextView) fl_layout_mine_circle.getChildAt(i).findViewById(R.id.tv_follow_tag_name);
            tv.setTextColor(context.getResources().getColor(colorId));
            // A tag counts as selected when user_group_id is empty and its tid matches.
            if (!isEdit && TextUtils.isEmpty(user_group_id) && TextUtils.equals(tid, myTagGroups.get(i).tid)) {
                tv.setTextColor(context.getResources().getColor(R.color.CM));
                tv.setSelected(true);
            }
        }
    }

    /**
     * Requests a refresh so getTitleView redraws tab 1 with or without the badge.
     */
    public void setBadgeShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setMode(2);
        linePagerIndicator.setColors(SkinCompatResources.getInstance().getColor(R.color.CM));
        float height = UIUtils.dpToPx(3);
        linePagerIndicator.setLineWidth(UIUtils.dpToPx(34));
        linePagerIndicator.setLineHeight(height);
        linePagerIndicator.setRoundRadius(height);
        return linePagerIndicator;
    }

    @Override
    public float getTitleWeight(int index) {
        // Every tab gets the same weight.
        return 1.0f;
    }

    public void setCrumbCount(String title, int crumbCount){
        // Stored by title text; a refresh redraws the counts through getTitleView.
        crumbData.put(title, crumbCount);
        notifyDataSetChanged();
    }

    public void changeTitleTxt(int index, String newTitle){
        // An index at or past the end is ignored.
        if(index < titles.length){
            titles[index] = newTitle;
            notifyDataSetChanged();
        }
    }

    private void saveGroupTagJson(GroupTagSaveJson groupTag) {
        // apply() writes in the background; the in-memory groupTag is already current.
        AppInstances.getCommonPreference().edit()
                .putString("key_group_tag_json", JSON.toJSONString(groupTag)).apply();
    }

    /**
     * 刷新tags
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagGroup(TagGroupEvent event) {
        // A null event or list leaves the current tags; the change shows on the next popup open.
        if (event != null && event.tags != null) {
            myTagGroups.clear();
            myTagGroups.addAll(event.tags);
        }
    }

    /**
     * 刷新用户分组
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userGroup(UserGroupEvent event) {
        // Same rule as tagGroup; the edit button visibility and group cells update only when the
        // popup is next built.
        if (event != null && event.userGroups != null) {
            myUserGroups.clear();
            myUserGroups.addAll(event.userGroups);
        }
    }

    private void deleteGroup(final String user_group_id) {
        // Fire-and-forget delete: results arrive on the main thread and only an error produces
        // visible feedback, a toast of its message.
        JSONObject object = new JSONObject();
        object.put("user_group_id", user_group_id);
        HttpEngine.getInstance().create(FollowService.class)
                .followDeleteUserGroup(object)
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

                    }
                });
    }

    private void createGroup(final String name, Context context) {
        JSONObject object = new JSONObject();
        object.put("name", name);
        HttpEngine.getInstance().create(FollowService.class)
                .followCreateUserGroup(object)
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
                        // On success the tab text changes even for a null body; only a non-null
                        // body prepends the new group, selects and saves it and posts
                        // FollowUserGroupEvent with 2.
                        flag = FLAG_GROUP;
                        tvFollowGroup.setText(name);
                        if (userGroupDataJson != null) {
                            myUserGroups.add(0, userGroupDataJson.user_group);
                            user_group_id = userGroupDataJson.user_group.user_group_id;
                            tid = "";
                            groupTag = new GroupTagSaveJson(flag, userGroupDataJson.user_group, null);
                            saveGroupTagJson(groupTag);
                            FollowUserGroupEvent followUserGroupEvent = new FollowUserGroupEvent(2, userGroupDataJson.user_group, userGroupDataJson.user_group.name);
                            EventBus.getDefault().post(followUserGroupEvent);
                        }
                    }
                });
    }

    private void createGroupDialog(final Context context) {
        // The context is cast to Activity, so this needs the Activity passed into getTitleView;
        // the entered name goes to createGroup.
        FollowGroupCreateDialog.showBottomSheetDialog((Activity) context, null, null, new FollowGroupCreateDialog.DialogOkCallback() {
            @Override
            public void ok(String name) {
                createGroup(name, context);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroupName(UpdateGroupNameEvent event) {
        // Shows the renamed group on the tab and saves it as a group selection; flag and
        // user_group_id are left as they are.
        if (event != null && event.userGroup != null) {
            tvFollowGroup.setText(event.userGroup.name);
            groupTag = new GroupTagSaveJson(FLAG_GROUP, event.userGroup, null);
            saveGroupTagJson(groupTag);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearData(LoginStateChangeEvent event) {
        // The empty string makes getTitleView treat the selection as absent.
        // resetSelectedFollowedPeople then saves the default selection over it once the popup has
        // been built.
        AppInstances.getCommonPreference().edit().putString("key_group_tag_json", "").apply();
        // Emptying both lists means the next popup shows no groups or tags until new events
        // arrive.
        myTagGroups.clear();
        myUserGroups.clear();
        resetSelectedFollowedPeople();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteSelectedGroupTag(DeleteSelectedGroupTagEvent event) {
        // Resets only when the deleted group or tag is the one currently selected, compared by id.
        if (event != null) {
            if (event.userGroup != null && user_group_id.equals(event.userGroup.user_group_id)) {
                resetSelectedFollowedPeople();
            } else if (event.memberTag != null && tid.equals(event.memberTag.tid)) {
                resetSelectedFollowedPeople();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetSelected(ResetSelectedEvent event){
        if(event != null){
            // Same as resetSelectedFollowedPeople but posts no event. Before the popup has been
            // built once, both clear the saved selection and redraw the titles instead.
            flag = FLAG_DEFAULT;
            user_group_id = "";
            tid = "";
            if (resetBeforePopupBuilt()) {
                return;
            }
            // After the popup has been built, selects the first default entry, saves it and
            // highlights its cell.
            groupTag = new GroupTagSaveJson(flag, defaultGroup.get(0));
            saveGroupTagJson(groupTag);
            tvFollowGroup.setText(defaultGroupSelected.get(0));
            TextView tvName = (TextView) fl_layout_default_group.getChildAt(0).findViewById(R.id.tv_follow_tag_name);
            tvName.setSelected(true);
            tvName.setText(defaultGroup.get(0).defaultName);
        }
    }

    /**
     * Returns true and handles the reset when the popup was never built, since defaultGroup is
     * only filled there; clearing groupTag and the preference lets getTitleView fall back to the
     * follow label on refresh.
     */
    private boolean resetBeforePopupBuilt() {
        if (!defaultGroup.isEmpty()) {
            return false;
        }
        groupTag = null;
        AppInstances.getCommonPreference().edit().putString("key_group_tag_json", "").apply();
        notifyDataSetChanged();
        return true;
    }

    private void resetSelectedFollowedPeople() {
        // Both paths end by posting FollowUserGroupEvent(0, null, null), the same event a tap on
        // default entry "1" posts.
        flag = FLAG_DEFAULT;
        user_group_id = "";
        tid = "";
        if (resetBeforePopupBuilt()) {
            EventBus.getDefault().post(new FollowUserGroupEvent(0, null, null));
            return;
        }
        groupTag = new GroupTagSaveJson(flag, defaultGroup.get(0));
        saveGroupTagJson(groupTag);
        tvFollowGroup.setText(defaultGroupSelected.get(0));
        TextView tvName = (TextView) fl_layout_default_group.getChildAt(0).findViewById(R.id.tv_follow_tag_name);
        tvName.setSelected(true);
        tvName.setText(defaultGroup.get(0).defaultName);
        FollowUserGroupEvent followUserGroupEvent = new FollowUserGroupEvent(0, null, null);
        EventBus.getDefault().post(followUserGroupEvent);
    }

    public void onCreate(){
        EventBus.getDefault().register(this);
    }

    public void onDestroy(){
        EventBus.getDefault().unregister(this);
    }
}
