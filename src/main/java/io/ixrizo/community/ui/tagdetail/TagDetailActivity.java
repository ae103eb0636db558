/*
 * Shows one tag's detail screen: a header with cover, name, description, follower avatars and a
 * manage button, above a pager of tabs whose set depends on the tag's ttype. The open methods put
 * a tag (or just its tid), a reset flag and an optional start tab into the intent. initViews reads
 * them, and tagDetail fetches the full tag through TagApi. Each successful fetch stores the result
 * in both the static mTag and this instance's mOwnTag and redraws the header, and only the first
 * success calls init to build the pager and indicator. EventBus handlers keep the header in step
 * with follow changes, description edits, pinned posts and bartender changes, by refetching or
 * re-posting the header event. For tags with quote data, a runnable on ll_container ticks
 * MarketDataManager every second until onDestroy.
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.support.statusbar.StatusBarCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.member.BartenderJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.json.tagdetail.TagDetailDataJson;
import io.ixrizo.community.json.tagdetail.TagDetailJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.ui.follow.ProjectFragment;
import io.ixrizo.community.ui.market.ExchangeMarketFragment;
import io.ixrizo.community.ui.member.JoinUserActivity;
import io.ixrizo.community.ui.post.event.InsertTagDetailEvent;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SheetUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHSwipeRefreshLayout;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.chart.MarketDataManager;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;
import io.ixrizo.community.widget.indicator.TagDetailNavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Static, so every instance shares one tag. The tag of the most recently created, refreshed or
 * resumed instance is the one seen by the no-argument isCurrentUserBartender(). Each instance puts
 * its own tag back when it resumes, and its event handlers work on its own tag.
 */
public class TagDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys: INTENT_TAG carries a Parcelable BaseTagJson, INTENT_RESET a boolean
     * passed to every TagApi.tagDetail call, and INTENT_CURRENT the index of the tab to start on.
     */
    public static final String INTENT_TAG = "tag";
    public static final String INTENT_RESET = "reset";
    public static BaseTagJson mTag;
    /**
     * Set together with mTag in initViews and after every successful fetch; onResume copies it
     * back into mTag.
     */
    private BaseTagJson mOwnTag;
    public static final String INTENT_CURRENT = "current";
    /**
     * Shown, with its label set, only when the current account is among the fetched tag's
     * bartenders; hidden otherwise and when a bartender quit event arrives.
     */
    @BindView(R.id.bartender_manage)
    TextView bartender_manage;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.refreshlayout)
    BHSwipeRefreshLayout refreshlayout;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_dcp)
    TextView tv_dcp;
    @BindView(R.id.ll_count)
    View ll_count;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.nav_layout)
    View nav_layout;
    @BindView(R.id.tv_open_tag)
    TextView tv_open_tag;
    private TagApi tagApi;
    private String[] items = new String[]{
            "发布图文", "发布链接", "发布长文"
    };
    /**
     * Tab labels for tags whose ttype is neither 2 nor 3; its length of two is also the page count
     * that getCount returns for them.
     */
    private String[] titles = new String[]{
            "讨论", "快讯"
    };
    /**
     * Builds a BaseTagJson holding only the tid, so the header is filled in by the fetch, and
     * always sets reset to true. current selects the starting tab in init; for example 1 opens on
     * the second tab. The click is reported under the caller's simple class name.
     */
    public static void open(Context context, String tid, int current) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra(INTENT_RESET, true);
        BaseTagJson baseTagJson = new BaseTagJson();
        baseTagJson.tid = tid;
        intent.putExtra(INTENT_TAG, baseTagJson);

        intent.putExtra(INTENT_CURRENT, current);

        context.startActivity(intent);
        ReportManager.getInstance().clickTag(BHUtils.getSimpleName(context), tid);
    }

    /**
     * Same as the three-argument form but without a start tab, so init leaves the pager on tab 0.
     */
    public static void open(Context context, String tid) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra(INTENT_RESET, true);
        BaseTagJson baseTagJson = new BaseTagJson();
        baseTagJson.tid = tid;
        intent.putExtra(INTENT_TAG, baseTagJson);

        context.startActivity(intent);
        ReportManager.getInstance().clickTag(BHUtils.getSimpleName(context), tid);
    }

    /**
     * The caller's tag object and reset flag are passed as given; refer is the source name
     * reported with the click, and tag must be non-null because tag.tid is read for that report.
     */
    public static void open(Context context, BaseTagJson tag, boolean isReset,String refer) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra(INTENT_TAG, tag);
        intent.putExtra(INTENT_RESET, isReset);
        context.startActivity(intent);
        ReportManager.getInstance().clickTag(refer, tag.tid);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tag_detail;
    }

    /**
     * Labels for exchange tags (ttype 3): three tabs, where the third holds the market fragment.
     */
    private String[] titlesExchange = new String[]{
            "讨论", "快讯", "行情"
    };

    /**
     * Labels for coin tags (ttype 2): four tabs, with project and intro fragments at positions 2
     * and 3.
     */
    private String[] titlesCoin = new String[]{
            "讨论", "快讯", "深度", "简介"
    };

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    /**
     * Created once, in init, on the first successful fetch.
     */
    private TagDetailPagerAdapter adapter;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    private TagDetailNavigatorAdapter navigatorAdapter;
    @BindView(R.id.tv_title)
    TextView tv_title;
    private String pairId;
    private String mPid;
    private boolean isFromMarket, isQuote;
    /**
     * Read once from the intent and passed again on every refetch, not only the first.
     */
    private boolean isReset;
    @BindView(R.id.iv_create)
    ImageView iv_create;

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.CM));
        // When the intent has no tag, nothing further is set up: no refresh listener, no fetch,
        // and tagApi stays null.
        mTag = getIntent().getParcelableExtra(INTENT_TAG);
        mOwnTag = mTag;
        if (mTag != null) {
            refreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh notifies other subscribers through TagDetailRefreshEvent and
                    // refetches the header. The spinner is stopped in tagDetail's onNext or
                    // onError.
                    EventBus.getDefault().post(new TagDetailRefreshEvent());
                    tagDetail();
                }
            });
            pairId = getIntent().getStringExtra("pairId");
            mPid = getIntent().getStringExtra("pid");
            // Opens the app bar fully, without animation.
            appbar.setExpanded(true, false);
            isFromMarket = getIntent().getBooleanExtra("market", false);
            isReset = getIntent().getBooleanExtra(INTENT_RESET, false);
            tv_follow.setSelected(false);
            tagApi = new TagApi();
            tagDetail();
            refreshlayout.bindAppBarLayout(appbar);
        }
    }

    /**
     * Posts a RefreshMarketTagHeaderEvent carrying this instance's tag so subscribers can redraw
     * the follower header, then hides fl_list. It does nothing before a tag exists.
     */
    private void refreshUsers() {
        if (mOwnTag != null) {
            RefreshMarketTagHeaderEvent refreshMarketTagHeaderEvent = new RefreshMarketTagHeaderEvent(mOwnTag);
            EventBus.getDefault().post(refreshMarketTagHeaderEvent);
            fl_list.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on requests whose tid matches this screen's own tag, so other open tag screens
     * ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reqRefresh(RequestRefreshMarketTagHeaderEvent event) {
        if (event != null && mOwnTag != null && TextUtils.equals(event.tid, mOwnTag.tid)) {
            refreshUsers();
        }
    }


    /**
     * follow 0 means unfollow and follow 1 means follow; any other value changes no data but still
     * re-posts the header. Example: with favor_num 10, a follow event makes it 11 and puts the
     * current user's avatar at index 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(TagFollowEvent tagFollowEvent) {
        if (mOwnTag != null && TextUtils.equals(mOwnTag.tid, tagFollowEvent.tid)) {
            if (tagFollowEvent.follow == 0) {
                mOwnTag.favored = false;
                mOwnTag.favor_num--;
                int index = -1;
                // With no avatar list there is nothing to remove. The header is re-posted
                // before returning.
                if (mOwnTag.crt_favored_users == null) {
                    refreshUsers();
                    return;
                }
                // Removes only the first entry whose uid equals the current account id, skipping
                // null entries; if the user is not in the list, the list stays as is while
                // favor_num has still been decremented.
                for (int i = 0; i < mOwnTag.crt_favored_users.size(); i++) {
                    if (mOwnTag.crt_favored_users.get(i) != null && TextUtils.equals(AccountManager.getInstance().getId(), mOwnTag.crt_favored_users.get(i).uid)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    mOwnTag.crt_favored_users.remove(index);
                }
            } else if (tagFollowEvent.follow == 1) {
                if (mOwnTag.crt_favored_users == null) {
                    mOwnTag.crt_favored_users = new ArrayList<>();
                }
                MemberJson memberJson = new MemberJson();
                memberJson.vtype = AccountManager.getInstance().getAccount().getVtype();
                memberJson.uid = AccountManager.getInstance().getId();
                memberJson.avatar = AccountManager.getInstance().getAccount().getAvatar();
                // Inserted at the front without checking for an existing entry, so each follow
                // event adds one more entry.
                mOwnTag.crt_favored_users.add(0, memberJson);
                mOwnTag.favor_num++;
                mOwnTag.favored = true;
                // Only follows are reported, not unfollows.
                ReportManager.getInstance().clickJoinTag(getClass().getSimpleName(), mOwnTag.tid);
            }
            refreshUsers();
        }
    }

    private void init() {
        // The adapter is built once from the first fetched tag. Later fetches replace mTag but do
        // not rebuild the pager. The adapter keeps the ttype it was built with.
        adapter = new TagDetailPagerAdapter(getSupportFragmentManager(), mTag.tid);
        viewPager.setAdapter(adapter);
        // ttype 2 gives four tabs, ttype 3 gives three and any other value gives two; getCount in
        // the adapter uses the same mapping, so the indicator and pager agree.
        if (mTag.ttype == 2) {
            navigatorAdapter = new TagDetailNavigatorAdapter(titlesCoin);
        } else if (mTag.ttype == 3) {
            navigatorAdapter = new TagDetailNavigatorAdapter(titlesExchange);
        } else
            navigatorAdapter = new TagDetailNavigatorAdapter(titles);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(false);
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        viewPager.addOnPageChangeListener(this);
        // The largest tab set has four pages, so a limit of four keeps every created tab fragment
        // alive while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // 0 is both the default and the pager's initial page, so the pager is moved only for a
        // non-zero start tab.
        int current = getIntent().getIntExtra(INTENT_CURRENT, 0);
        if (current != 0)
            viewPager.setCurrentItem(current);
        navigatorAdapter.registerViewPager(viewPager);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if ((Math.abs(verticalOffset) > UIUtils.dpToPx(40.0F))) {
                }
            }
        });
        // The ticker starts only when the fetched tag has both quote and price_ticks; because init
        // runs once, at most one chain is started, and its first tick is one second later.
        if (mTag.quote != null && mTag.price_ticks != null) {
            ll_container.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onResume() {
        // Also starts the "ViewTag" timer that onPause ends.
        super.onResume();
        if (mOwnTag != null) {
            mTag = mOwnTag;
        }
        ReportManager.getInstance().trackTimerBegin("ViewTag");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer ends with the tid of mTag when there is one, otherwise with empty properties;
        // any exception from building the JSON or reporting is dropped so pausing continues.
        try {
            JSONObject properties = new JSONObject();
            if (mTag != null) {
                properties.put("tid", mTag.tid);
            }
            ReportManager.getInstance().trackTimerEnd("ViewTag", properties);
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insert(InsertTagDetailEvent insertTagDetailEvent) {
        // When a post is inserted, the pager jumps to tab 0, the discussion list; events without a
        // post are ignored.
        if (insertTagDetailEvent.postJson != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTagInfo(RefreshTagDescEvent e) {
        // Refetches the tag using mTag.tid, redrawing the header.
        tagDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchedTopPosts(RefreshStickTopHeaderEvent e) {
        if (e != null) {
            // Keeps the pinned posts from the latest event for the manage screen; mTopPosts stays
            // null until such an event arrives.
            mTopPosts = e.postJson;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitJob(QuitBartenderJobEvent e){
        // Hides the manage button at once, then refetches, which checks bartender status again.
        if (e != null){
            bartender_manage.setVisibility(View.GONE);
        }
        tagDetail();
    }

    @OnClick({R.id.back, R.id.bartender_manage, R.id.tv_follow, R.id.iv_create, R.id.ll_count, R.id.tv_open_tag})
    public void onClick(View view) {
        // Back always closes the screen; every other handled click is ignored until a tag exists.
        if (view.getId() == R.id.back) {
            finish();
        } else if (mTag != null) {
            switch (view.getId()) {
                case R.id.bartender_manage:
                    TagManageActivity.open(this, mTag,(ArrayList<PostJson>) mTopPosts);
                    break;
                case R.id.iv_create:
                    // Only a tag with a non-empty name opens the create-post sheet.
                    if (mTag != null && !TextUtils.isEmpty(mTag.name)) {
                        showDialog();
                    }
                    break;

                case R.id.ll_count:
                    JoinUserActivity.open(this,mTag.tid);
                    break;
            }
        }
    }

    private void showDialog() {
        SheetUtil.showCreatePost(this, mTag);
    }

    /**
     * Holds bcc_shows from the latest fetch; the intro tab receives whatever list is current when
     * its fragment is created.
     */
    private ArrayList<ShowJson> list = new ArrayList<>();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator != null)
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The create button is visible only on tab 0, and swipe-back is enabled only there, so on
        // the other tabs a horizontal drag no longer triggers swipe-back.
        if (magicIndicator != null)
            magicIndicator.onPageSelected(position);
        iv_create.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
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
        if (magicIndicator != null)
            magicIndicator.onPageScrollStateChanged(state);
    }

    @BindView(R.id.fl_list)
    View fl_list;

    /**
     * Fetches the tag by mTag.tid with isReset and delivers the result on the main thread. Needs
     * tagApi, which initViews creates only when the intent carried a tag. On error the spinner
     * stops and the error message is shown as a toast.
     */
    private void tagDetail() {
        tagApi.tagDetail(mTag.tid, isReset).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagDetailDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshlayout.setRefreshing(false);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(TagDetailDataJson data) {
                        refreshlayout.setRefreshing(false);
                        // data.tag is read without a null check; its bcc_shows replaces the list
                        // used by the intro tab.
                        list = data.tag.bcc_shows;
                        TagDetailJson tag = data.tag;
                        // Both references move to the fetched tag, so the static mTag points at
                        // this screen's latest data.
                        mTag = tag;
                        mOwnTag = tag;
                        // The cover is shown through WebImageView, and Glide separately loads the
                        // same URL into coverDrawable; a failed load leaves coverDrawable as it
                        // was.
                        wiv_cover.setImageURI(tag.cover);
                        Glide.with(TagDetailActivity.this).load(tag.cover).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                coverDrawable = resource;
                            }
                        });
                        tv_name.setText(tag.name);
                        // The description is hidden when empty, or when a coin tag (ttype 2) has
                        // both quote and price_ticks. Example: ttype 2 with a quote but null
                        // price_ticks still shows the description.
                        if (!TextUtils.isEmpty(tag.desc) && !(mTag.ttype == 2 && tag.quote != null && tag.price_ticks != null)) {
                            tv_dcp.setVisibility(View.VISIBLE);
                            tv_dcp.setText(tag.desc);
                        } else
                            tv_dcp.setVisibility(View.GONE);
                        fl_list.setVisibility(View.VISIBLE);
                        // Exchange tags get a trade icon after the name; the icon is not cleared
                        // for other types.
                        if (tag.ttype == 3)
                            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_trade), null);
                        refreshUsers();
                        tv_title.setText(tag.name);
                        if(isCurrentUserBartender(mTag.bartenders)){
                            bartender_manage.setText("管理");
                            bartender_manage.setVisibility(View.VISIBLE);
                        }else{
                            bartender_manage.setVisibility(View.GONE);
                        }
                        // Only the first successful fetch builds the pager; later fetches redraw
                        // the header only.
                        if(isFirstInit){
                            init();
                        }
                        isFirstInit = false;
                    }
                });
    }

    private boolean isFirstInit = true;

    /**
     * Provides this screen's tab fragments by position for the ViewPager, with page count and
     * fragment types chosen by the ttype captured when the adapter is built.
     */
    class TagDetailPagerAdapter extends FragmentPagerAdapter {
        private TagDetailListFragment firstFragment;
        private String tid;
        // The page set of this screen's own tag: another TagDetailActivity replaces the static
        // mTag, and a count read from it would no longer match this pager.
        private final int ttype = mTag.ttype;

        public TagDetailPagerAdapter(FragmentManager fm, String tid) {
            super(fm);
            this.tid = tid;
        }

        /**
         * Tab 0 is always a TagDetailListFragment, mode 1 if mTag.favored and 2 otherwise, decided
         * when the fragment is created; it then re-posts the header. Example for ttype 3: position
         * 0 is the list, 1 falls to the flash fragment, and 2 is the market fragment built from
         * to_coins.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            if (ttype == 2) {
                if (position == 0) {
                    if (mTag.favored) {
                        firstFragment = TagDetailListFragment.newInstance(tid, 1);
                    } else {
                        firstFragment = TagDetailListFragment.newInstance(tid, 2);
                    }
                    refreshUsers();
                    fragment = firstFragment;
                } else if (position == 1) {
                    fragment = TagDetailFlashFragment.newInstance(tid);
                } else if (position == 2) {
                    fragment = ProjectFragment.newInstance(20, tid, false, false);
                } else {
                    // Reached at position 3, the last of the four coin tabs.
                    fragment = TagDcpFragment.newInstance(list);
                }
            } else if (ttype == 3) {
                if (position == 0) {
                    if (mTag.favored) {
                        firstFragment = TagDetailListFragment.newInstance(tid, 1);
                    } else {
                        firstFragment = TagDetailListFragment.newInstance(tid, 2);
                    }
                    refreshUsers();
                    fragment = firstFragment;
                } else if (position == 2) {
                    fragment = ExchangeMarketFragment.newInstance(tid, (ArrayList) mTag.to_coins);
                } else {
                    fragment = TagDetailFlashFragment.newInstance(tid);
                }
            } else {
                if (position == 0) {
                    if (mTag.favored) {
                        firstFragment = TagDetailListFragment.newInstance(tid, 1);
                    } else {
                        firstFragment = TagDetailListFragment.newInstance(tid, 2);
                    }
                    refreshUsers();
                    fragment = firstFragment;
                } else {
                    fragment = TagDetailFlashFragment.newInstance(tid);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns 4 for ttype 2, 3 for ttype 3 and 2 otherwise, the same mapping init uses for
            // the indicator labels.
            return ttype == 2 ? titlesCoin.length : ttype == 3 ? titlesExchange.length : titles.length;
        }
    }

    /**
     * Filled by RefreshStickTopHeaderEvent and passed to TagManageActivity when the manage button
     * is clicked.
     */
    private List<PostJson> mTopPosts;

    @OnClick({R.id.nav_layout, R.id.appbar})
    public void launchTagMembers() {
        TagMemberActivity.open(this, mTag);
    }

    /**
     * Returns false for a null or empty list; otherwise true as soon as an entry with a non-null
     * user has a uid equal to the current account id. Entries without a user are skipped, and the
     * account id must be non-null because equals is called on it.
     */
    public static boolean isCurrentUserBartender(List<BartenderJson> bartenderJsons){
        boolean res = false;
        if((bartenderJsons == null) || (bartenderJsons.size()<=0)){
            return false;
        }

        for(BartenderJson json : bartenderJsons){
            if(json.user != null && AccountManager.getInstance().getId().equals(json.user.uid)){
                return true;
            }
        }

        return res;
    }

    public static boolean isCurrentUserBartender(){
        boolean res = false;
        // Returns false until some instance has set mTag.
        if(mTag != null){
            res = isCurrentUserBartender(mTag.bartenders);
        }
        return res;
    }

    private Drawable coverDrawable;
    private Drawable bannerDrawable;

    /**
     * Ticked once per second by runnable; onDestroy sets it to null, which ends the tick loop.
     */
    private MarketDataManager dataManager = new MarketDataManager();

    @Override
    protected void onDestroy() {
        // Setting dataManager to null stops a run that is already executing from rescheduling, and
        // removeCallbacks drops the run that is waiting.
        super.onDestroy();
        dataManager = null;
        ll_container.removeCallbacks(runnable);
    }

    // Ticks the market data once per second until the activity is destroyed
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // This null check is what ends the loop; each run posts the next one, so only one
            // chain is pending at a time.
            if (dataManager != null) {
                dataManager.notifyTime();
                ll_container.postDelayed(runnable, 1000);
            }
        }
    };
    @BindView(R.id.ll_container)
    LinearLayout ll_container;

}
