/*
 * Shows one member's profile screen, keyed by the uid passed in the Intent, with a collapsing
 * header over three paged lists. initViews decides whether the profile is the signed-in user's
 * own, builds the pager and indicator, and starts fetch. fetch's result fills the header and
 * becomes mMember, the shared state that the click handlers, the follow toggling and the avatar
 * viewer read. Follow changes go out as a request, and a UserFollowEvent is posted at once.
 * updateFollowState flips the buttons and fan count in response, and a failed request posts the
 * event again to flip them back.
 */
package io.ixrizo.community.ui.member;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import io.ixrizo.community.ConfigManager;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.member.MemberService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.ImageJson;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.member.MemberDataJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.follow.FollowChooseGroupDialog;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.follow.UserFollowTagFragment;
import io.ixrizo.community.ui.member.follow.UserFollowsActivity;
import io.ixrizo.community.ui.member.funs.UserFunsActivity;
import io.ixrizo.community.ui.my.EditProfileActivity;
import io.ixrizo.community.ui.my.event.RefreshProfileEvent;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.post.event.UserFollowEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHReportSheet;
import io.ixrizo.community.widget.FlowLayout;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.MemberDetailNavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements OnPageChangeListener so that pager scroll and selection reach the indicator, and so
 * that page selection can turn swipe-back on or off.
 */
public class MemberDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Intent extra key written by both open methods and read in initViews; the activity has no
     * other source for the uid.
     */
    public static final String INTENT_UID = "uid";
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    /**
     * The array length sets the page count in getCount and the indicator's tab count, and its
     * order must match the positions handled in TagDetailPagerAdapter.getItem.
     */
    private String[] titles = new String[]{"帖子", "评论", "话题"};
    private MemberDetailNavigatorAdapter navigatorAdapter;
    @BindView(R.id.tv_title_follow)
    TextView tv_title_follow;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.wiv_avatar)
    WebImageView wiv_avatar;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_real_status)
    TextView tv_real_status;
    @BindView(R.id.tv_dcp)
    TextView tv_dcp;
    @BindView(R.id.tv_zid)
    TextView tv_zid;
    @BindView(R.id.iv_v)
    ImageView iv_v;
    @BindView(R.id.tv_user_count)
    TextView tv_user_count;
    @BindView(R.id.tv_funs_count)
    TextView tv_funs_count;
    @BindView(R.id.tv_ye)
    TextView tv_ye;
    @BindView(R.id.ll_tags)
    FlowLayout ll_tags;
    private TagDetailPagerAdapter adapter;
    /**
     * Read from the Intent in initViews; later code calls mUid.equals on it, so it must not be
     * null.
     */
    private String mUid;
    /**
     * Stays null until fetch delivers a non-null user, so every reader other than the fetch
     * callback checks it for null first.
     */
    private MemberJson mMember;
    @BindView(R.id.iv_more)
    ImageView iv_more;
    /**
     * Set only in initViews, when the signed-in account id equals mUid; it turns tv_follow into an
     * edit-profile button.
     */
    private boolean isMe;
    /**
     * Starts the screen and records the click with the caller's simple class name as the referrer.
     */
    public static void open(Context context, String uid) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        intent.putExtra(INTENT_UID, uid);
        context.startActivity(intent);

        ReportManager.getInstance().clickUser(BHUtils.getSimpleName(context),uid);
    }

    /**
     * Same as the other open, but the caller names the referrer that clickUser records.
     */
    public static void open(Context context, String uid,String refer) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        intent.putExtra(INTENT_UID, uid);
        context.startActivity(intent);
        ReportManager.getInstance().clickUser(refer,uid);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member_detail;
    }

    @Override
    protected void initViews() {
        mUid = getIntent().getStringExtra(INTENT_UID);
        // On one's own profile both follow buttons are hidden here; showEdit then shows tv_follow
        // again, as the edit button.
        if (TextUtils.equals(AccountManager.getInstance().getId(), mUid)) {
            isMe = true;
            tv_title_follow.setVisibility(View.GONE);
            tv_follow.setVisibility(View.GONE);
        }
        showEdit();
        adapter = new TagDetailPagerAdapter(getSupportFragmentManager(), mUid);
        viewPager.setAdapter(adapter);
        navigatorAdapter = new MemberDetailNavigatorAdapter(titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 covers both pages beside the current one, so none of the three tab
        // fragments is destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        navigatorAdapter.registerViewPager(viewPager);
        fetch();
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the header is fully expanded and grows more negative
                // as it collapses, so abs() gives the distance collapsed. For example, a collapse
                // of 100dp shows the title but not the follow button; past 140dp both appear.
                if (Math.abs(verticalOffset) > UIUtils.dpToPx(40)) {
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.INVISIBLE);
                }
                if (Math.abs(verticalOffset) > UIUtils.dpToPx(140)) {
                    // The toolbar follow button never appears for the user's own profile or when
                    // ConfigManager reports isHiderFaver for this uid, however far the header
                    // collapses.
                    if (!isMe && !ConfigManager.instance().isHiderFaver(mUid)) {
                        tv_title_follow.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_title_follow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests the profile for dst_uid and redraws the whole header from the reply; it is called
     * from initViews and again on each RefreshProfileEvent.
     */
    private void fetch() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dst_uid", mUid);
        HttpEngine.getInstance().create(MemberService.class).member(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(final MemberDataJson memberDataJson) {
                        // A reply without a user leaves the header and mMember unchanged.
                        final MemberJson json = memberDataJson.user;
                        if (json != null) {
                            mMember = json;
                            tv_name.setText(json.nick);
                            // The description is set first because each badge branch below reads
                            // tv_dcp.getText(). Resetting it on every fetch also keeps the
                            // five-space prefix from piling up across refreshes.
                            if (TextUtils.isEmpty(json.sign)) {
                                tv_dcp.setText(getResources().getString(R.string.empty_sign));
                            } else {
                                tv_dcp.setText(json.sign);
                            }
                            // vtype values 2 to 5 each show their own badge and prefix the
                            // description with five spaces. Any other value hides the badge with
                            // INVISIBLE, so it keeps its space in the layout.
                            if (json.vtype == 2) {
                                iv_v.setImageResource(R.drawable.ic_v);
                                iv_v.setVisibility(View.VISIBLE);
                                tv_dcp.setText("     "+ tv_dcp.getText());
                            } else if (json.vtype == 3) {
                                iv_v.setImageResource(R.drawable.ic_v_blue);
                                iv_v.setVisibility(View.VISIBLE);
                                tv_dcp.setText("     "+ tv_dcp.getText());
                            }else if (json.vtype == 4) {
                                iv_v.setImageResource(R.drawable.ic_v_talent);
                                iv_v.setVisibility(View.VISIBLE);
                                tv_dcp.setText("     "+ tv_dcp.getText());
                            }else if (json.vtype == 5) {
                                iv_v.setImageResource(R.drawable.ic_v_pivot);
                                iv_v.setVisibility(View.VISIBLE);
                                tv_dcp.setText("     "+ tv_dcp.getText());
                            } else {
                                iv_v.setVisibility(View.INVISIBLE);
                            }
                            if (TextUtils.isEmpty(json.zid)) {
                                tv_zid.setVisibility(View.GONE);
                            } else {
                                tv_zid.setVisibility(View.VISIBLE);
                                tv_zid.setText("ZID: "+ json.zid);
                            }
                            tv_title.setText(json.nick);
                            tv_user_count.setText(BHUtils.getNumStyle(json.f_user_num));
                            tv_funs_count.setText(BHUtils.getNumStyle(json.fans_num));
                            tv_ye.setText(BHUtils.getNumStyle(json.contribute_score));
                            // The selected state of both buttons is what updateFollowState and the
                            // follow click read as "currently following", so it must match favored
                            // here.
                            tv_follow.setSelected(json.favored);
                            tv_title_follow.setSelected(json.favored);
                            // Only shows the label; nothing hides it again if a later fetch
                            // returns another status.
                            if (json.real_auth_status == 4) {
                                //已实名认证
                                tv_real_status.setVisibility(View.VISIBLE);
                            }
                            // The label and the button width depend on fans_to_viewer. A mutual
                            // follow uses the longer label and a 75dp width instead of 60dp.
                            if (json.favored) {
                                resetFollowWidth(tv_follow);
                                resetFollowWidth(tv_title_follow);
                                tv_title_follow.setText(mMember.fans_to_viewer ? "互相关注" : "已关注");
                                tv_follow.setText(mMember.fans_to_viewer ? "互相关注" : "已关注");
                            } else {
                                tv_title_follow.setText(getString(R.string.follow_text));
                                tv_follow.setText(getString(R.string.follow_text));
                            }
                            // Applied after the text and selection are set, so this hiding wins
                            // over the visibility rules above.
                            if (ConfigManager.instance().isHiderFaver(mUid)) {
                                tv_title_follow.setVisibility(View.GONE);
                                tv_follow.setVisibility(View.GONE);
                            }
                            // Called again because the lines above overwrote tv_follow's selection
                            // and text; for one's own profile this restores the edit button.
                            showEdit();
                            wiv_avatar.setImageURI(memberDataJson.user.avatar);
                            setMedal();
                            // Long-pressing the ZID copies it to the clipboard; when zid is empty
                            // the view is GONE, so it cannot be pressed.
                            tv_zid.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    BHUtils.copyTxt(json.zid);
                                    ToastUtil.showLENGTH_SHORT("已复制到剪切板");
                                    return true;
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Reads mMember.fans_to_viewer, so callers must make sure mMember is not null;
     * updateFollowState checks before calling.
     */
    private void resetFollowWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = UIUtils.dpToPx(mMember.fans_to_viewer ? 75 : 60);
        view.setLayoutParams(params);
    }

    /**
     * Makes the description clickable for any vtype other than 1, and rebuilds the medal row from
     * mMember.medals, hiding the row when the list is null or empty.
     */
    private void setMedal() {
        if (mMember != null && mMember.vtype != 1) {
            tv_dcp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity.open(MemberDetailActivity.this, "5b20df34c30bc05301201441",false);
                }
            });
        }
        if (mMember != null && mMember.medals != null && !mMember.medals.isEmpty()) {
            ll_tags.setVisibility(View.VISIBLE);
            // Cleared first so that a second fetch replaces the medal views instead of adding
            // duplicates.
            ll_tags.removeAllViews();
            for (final MedalJson medalJson : mMember.medals) {
                // Each medal gets its own inflated layout_medal view showing the medal's name and
                // image.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_medal, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(medalJson.name);
                WebImageView medal = (WebImageView) view.findViewById(R.id.wiv_medal);
                medal.setImageURI(medalJson.url);
                ll_tags.addView(view);
            }
            ll_tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity.open(MemberDetailActivity.this, "5b20df5f4bf25d7591f016f0",false);
                }
            });
        } else {
            ll_tags.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the ViewUser timer on each resume; onPause ends it with the uid attached, so each
        // visible stretch is timed once.
        ReportManager.getInstance().trackTimerBegin("ViewUser");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception while building the properties or ending the timer is swallowed, so onPause
        // always completes.
        try {
            org.json.JSONObject properties = new org.json.JSONObject();
            properties.put("uid",mUid);
            ReportManager.getInstance().trackTimerEnd("ViewUser",properties);
        }catch (Exception ignored) {
        }
    }

    /**
     * Does nothing unless isMe. Otherwise it shows tv_follow as a selected, 75dp-wide edit-profile
     * button and hides the more-options icon.
     */
    private void showEdit(){
        if (isMe){
            tv_follow.setVisibility(View.VISIBLE);
            tv_follow.setSelected(true);
            ViewGroup.LayoutParams params = tv_follow.getLayoutParams();
            params.width = UIUtils.dpToPx(75);
            tv_follow.setLayoutParams(params);
            tv_follow.setText("编辑资料");
            iv_more.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any RefreshProfileEvent triggers a full refetch, whichever profile it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshProfile(RefreshProfileEvent event) {
        fetch();
    }


    /**
     * Each page gets the uid given at construction, which initViews sets to mUid.
     */
    class TagDetailPagerAdapter extends FragmentPagerAdapter {
        private String uid;

        public TagDetailPagerAdapter(FragmentManager fm, String uid) {
            super(fm);
            this.uid = uid;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is posts, 1 is comments, and any other position gives the tag fragment;
            // with three titles that covers only position 2.
            return position == 0 ? MemberDetailPostFragment.newInstance(uid) : position == 1 ? MemberDetailCommentFragment.newInstance(uid) : UserFollowTagFragment.newInstance(uid);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @OnClick({R.id.back, R.id.iv_more, R.id.tv_follow, R.id.tv_title_follow, R.id.ll_user_count, R.id.ll_funs_count, R.id.ll_ye, R.id.wiv_avatar})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_follow:
            case R.id.tv_title_follow:
                // On one's own profile the main button opens the profile editor, and only once
                // mMember has loaded; it never sends a follow request.
                if (isMe && (view.getId() == R.id.tv_follow)){
                    //编辑资料
                    if (mMember != null) {
                        EditProfileActivity.open(this,mMember);
                    }
                    return;
                }
                FollowApi followApi = new FollowApi();

                // The group chooser opens only when the pressed button is not selected, which
                // means a new follow; unfollowing skips it.
                if (!isMe && !TextUtils.isEmpty(mUid)) {
                    if (!tv_follow.isSelected() && (view.getId() == R.id.tv_follow) || !tv_title_follow.isSelected() && (view.getId() == R.id.tv_title_follow)) {
                        new FollowChooseGroupDialog().chooseGroup(this,mUid);
                    }
                }

                // Passes the selected state read before the event below is posted, so true means
                // "currently following" and the request undoes it. Moving the post above this call
                // would invert the request.
                followApi
                        .follow(tv_follow.isSelected(), true, mUid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                                EventBus.getDefault().post(new UserFollowEvent(mUid));
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {

                            }
                        });
                // Posted straight after the request is sent, not on success, so the buttons and
                // fan count flip at once. If the request fails, a toast appears and the event is
                // posted again to flip the UI back.
                EventBus.getDefault().post(new UserFollowEvent(mUid));
                break;
            // The options sheet offers delete for one's own uid and report for others; only report
            // leads anywhere.
            case R.id.iv_more:
                showBottom();
                break;
            case R.id.ll_user_count:
                UserFollowsActivity.open(this,mUid);
                break;
            case R.id.ll_funs_count:
                UserFunsActivity.open(this,mUid);
                break;
            case R.id.ll_ye:
                PostDetailActivity.open(this,"5aab461a4bf25d040705a303",false);
                break;
            // The viewer always gets a one-item list; without an avatar, view_Url is set to "res"
            // and raw_url is left unset.
            case R.id.wiv_avatar:
                if (mMember != null) {
                    ImageJson imageJson = new ImageJson();
                    if (!TextUtils.isEmpty(mMember.avatar)) {
                        imageJson.view_Url = mMember.avatar;
                        imageJson.raw_url = mMember.avatar;
                    } else {
                        imageJson.view_Url = "res";
                    }
                    ArrayList<ImageJson> list = new ArrayList<>();
                    list.add(imageJson);
                    MediaBrowseActivity.open(this, list, 0);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(UserFollowEvent event) {
        // The handler does not read any state from the event. It toggles whatever tv_follow
        // currently shows, so each post of UserFollowEvent for this uid must match exactly one
        // follow change or the undoing of one. mUid must be non-null here.
        if (mUid.equals(event.uid)) {
            // Selected means the user was following, so this branch unfollows. For example, a fan
            // count of 10 shows 9 once mMember is loaded.
            if (tv_follow.isSelected()) {
                tv_follow.setSelected(false);
                tv_title_follow.setSelected(false);
                tv_title_follow.setText(getString(R.string.follow_text));
                tv_follow.setText(getString(R.string.follow_text));
                if (mMember != null) {
                    mMember.fans_num--;
                    tv_funs_count.setText(BHUtils.getNumStyle(mMember.fans_num));
                }
            } else {
                // Following branch: marks both buttons selected, sizes them, sets the label and
                // records a follow click. When mMember is loaded it also raises the fan count by
                // one.
                tv_follow.setSelected(true);
                tv_title_follow.setSelected(true);
                if (mMember != null) {
                    resetFollowWidth(tv_follow);
                    resetFollowWidth(tv_title_follow);
                }
                // Checks for null here because an event can arrive before fetch has loaded
                // mMember; the label then falls back to the non-mutual text.
                tv_title_follow.setText(mMember != null && mMember.fans_to_viewer ? "互相关注" : "已关注");
                tv_follow.setText(mMember != null && mMember.fans_to_viewer ? "互相关注" : "已关注");
                ReportManager.getInstance().clickFollowUser(getClass().getSimpleName(),mUid);

                if (mMember != null) {
                    mMember.fans_num++;
                    tv_funs_count.setText(BHUtils.getNumStyle(mMember.fans_num));
                }
            }

        }

    }


    public void showBottom(){
        List<BHBottomSheet.OptionItem> list = new ArrayList<>();
        // Compares with the current account id again instead of reading isMe; the result is the
        // same, since isMe was set from the same comparison.
        if (mUid.equals(AccountManager.getInstance().getId())){
            BHBottomSheet.OptionItem optionItem = new BHBottomSheet.OptionItem("删除",11);
            list.add(optionItem);
        }else {
            BHBottomSheet.OptionItem optionItem = new BHBottomSheet.OptionItem("举报",12);
            list.add(optionItem);
        }
        BHBottomSheet sheet = new BHBottomSheet(MemberDetailActivity.this, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                // Tag 12 (report) is the only one handled; choosing tag 11 just closes the sheet.
                switch (tag) {
                    case 12:
                        report();
                        break;
                    default:
                        break;
                }
            }
        });
        sheet.addItems(list);
        sheet.showOption();
    }

    /**
     * Opens the user report sheet and sends the chosen reason tag for mUid with the fixed type 4.
     * Success and failure each end in a toast.
     */
    private void report() {
        BHReportSheet reportSheet = new BHReportSheet(this, new BHReportSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(String tag) {
                BaseApi baseApi = new BaseApi();
                baseApi.report(mUid, 4, tag).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        ToastUtil.showLENGTH_SHORT("举报成功");
                    }
                });
            }
        });
        reportSheet.showUser();
    }

    /**
     * The null checks cover callbacks that arrive before or after the views are bound.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
        //只在第一页允许侧滑返回
        if (useSwipeBack()) {
            SwipeBackPage swipeBackPage = SwipeBackHelper.getCurrentPage(this);
            if (swipeBackPage != null) {
                if (position == 0) {
                    swipeBackPage.setSwipeBackEnable(true);
                } else {
                    swipeBackPage.setSwipeBackEnable(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }
}
