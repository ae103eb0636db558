/*
 * Shows the detail page for a tag, or for one exchange trading pair, with a collapsing header,
 * pull-to-refresh and a tabbed ViewPager of fragments. initViews reads the tag and an optional
 * pairId from the intent. Without a pairId it loads the tag through tagDetail, which also fills
 * the header. With a pairId it loads the tag through getTag and the pair through getXchPair, which
 * fills the header and the K-line view. The first successful tag response calls init once, which
 * builds the pager adapter and tab titles from the tag's ttype. Methods annotated as EventBus
 * subscribers handle follow, refresh and pair-switch events, and the share buttons render an
 * offscreen layout that ShareManager turns into an image.
 */
package io.ixrizo.community.ui.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.android.support.statusbar.StatusBarCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.kline.KlineService;
import io.ixrizo.community.api.quote.QuoteApi;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.event.PairRefreshEvent;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.config.ShareBannerJson;
import io.ixrizo.community.json.kline.XchPair;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.quote.PairJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.json.tagdetail.TagDetailDataJson;
import io.ixrizo.community.json.tagdetail.TagDetailJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.follow.ProjectFragment;
import io.ixrizo.community.ui.kline.KLineViewLayout;
import io.ixrizo.community.ui.market.fund.CoinFundFragment;
import io.ixrizo.community.ui.member.JoinUserActivity;
import io.ixrizo.community.ui.post.event.InsertTagDetailEvent;
import io.ixrizo.community.ui.post.event.MarketTopRefreshEvent;
import io.ixrizo.community.ui.post.event.TagFollowEvent;
import io.ixrizo.community.ui.tagdetail.QuitBartenderJobEvent;
import io.ixrizo.community.ui.tagdetail.RefreshMarketTagHeaderEvent;
import io.ixrizo.community.ui.tagdetail.RefreshStickTopHeaderEvent;
import io.ixrizo.community.ui.tagdetail.RefreshTagDescEvent;
import io.ixrizo.community.ui.tagdetail.RequestRefreshMarketTagHeaderEvent;
import io.ixrizo.community.ui.tagdetail.TagDcpFragment;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailFlashFragment;
import io.ixrizo.community.ui.tagdetail.TagDetailListFragment;
import io.ixrizo.community.ui.tagdetail.TagDetailRefreshEvent;
import io.ixrizo.community.ui.tagdetail.TagManageActivity;
import io.ixrizo.community.ui.tagdetail.TagMemberActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.QRCodeUtil;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ShareManager;
import io.ixrizo.community.utils.SheetUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHBottomSheet;
import io.ixrizo.community.widget.BHSwipeRefreshLayout;
import io.ixrizo.community.widget.RoundImageView;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.chart.MarketDataManager;
import io.ixrizo.community.widget.chart.TagMarketView;
import io.ixrizo.community.widget.indicator.CoinDetailNavigatorAdapter;
import io.ixrizo.community.widget.indicator.CommonNavigator;
import io.ixrizo.community.widget.indicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own page-change listener: init registers it on viewPager, and each callback forwards
 * to magicIndicator; onPageSelected also toggles swipe-back.
 */
public class CoinDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * ButterKnife fills these views from the inflated activity_coin_detail layout, so they stay
     * null until binding has run.
     */
    @BindView(R.id.refreshlayout)
    BHSwipeRefreshLayout refreshlayout;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tagMarketView)
    TagMarketView tagMarketView;
    @BindView(R.id.kl_view)
    KLineViewLayout klView;
    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_cny_name)
    TextView tv_cny_name;
    @BindView(R.id.tv_follow)
    TextView tv_follow;
    @BindView(R.id.tv_top_cny_price)
    TextView tv_top_cny_price;
    @BindView(R.id.ll_add_optional)
    LinearLayout ll_add_optional;
    @BindView(R.id.img_add_optional)
    ImageView img_add_optional;
    @BindView(R.id.tv_add_pair)
    TextView tv_add_pair;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.nav_layout)
    View nav_layout;
    @BindView(R.id.bartender_manage)
    TextView bartender_manage;
    @BindView(R.id.ll_count)
    View ll_count;
    @BindView(R.id.tv_open_tag)
    TextView tv_open_tag;

    /**
     * Current tag. It starts as the intent's parcel, which may hold only tid, and is replaced by
     * the full TagDetailJson on each successful getTag or tagDetail response, so fields such as
     * ttype, quote and favored are only reliable after the first load.
     */
    public BaseTagJson mTag;
    /**
     * Read from the "pid" extra and handed to the tag market views through setPid.
     */
    private String mPid;

    /**
     * A non-empty pairId puts the page in pair mode. It decides which fetch a refresh runs, which
     * id the portfolio calls send and which share layout is used. pairRefreshEvent can set it or
     * clear it at runtime.
     */
    private String pairId;
    /**
     * Built once by init; later tag switches keep this adapter.
     */
    private TagDetailPagerAdapter adapter;
    private CoinDetailNavigatorAdapter navigatorAdapter;
    public static final String INTENT_TAG="tag";
    /**
     * initViews reads this flag through the literal key "reset", so the two strings must stay
     * equal.
     */
    public static final String INTENT_RESET="reset";
    /**
     * These three title arrays (lengths 2, 3 and 5) set the tab count for ttype other than 2 or 3,
     * for ttype 3 and for ttype 2 respectively; TagDetailPagerAdapter.getCount returns the same
     * lengths.
     */
    private String[] titles = new String[]{"讨论", "快讯"};
    private String[] titlesExchange =new String[]{"讨论", "快讯","行情"};
    private String[] titlesCoin = new String[]{"讨论", "快讯","分析","资金","简介"};
    /**
     * bcc_shows from the latest tag response; the coin layout's last tab gets whatever this holds
     * when the adapter creates that page.
     */
    private ArrayList<ShowJson> list=new ArrayList<>();
    private TagApi tagApi;
    /**
     * Pair from the latest getXchPair response; shareKline reads it to fill the share image.
     */
    private QuotePairJson xchPair;
    /**
     * One shared data source for tagMarketView and the share market view, advanced once a second
     * by runnable. onDestroy sets it to null, which ends the ticker loop.
     */
    private MarketDataManager dataManager=new MarketDataManager();
    /**
     * Taken from the intent and passed to every tagApi.tagDetail call.
     */
    private boolean isReset;
    private boolean isQuote;

    /**
     * Opens the page in pair mode with only tid known, at page index 3. In the coin layout that is
     * the fund tab, and init applies the index only when the loaded tag has ttype 2. The click is
     * reported with the caller's simple class name.
     */
    public static void open(Context context, String tid, String pairId) {
        Intent intent = new Intent(context, CoinDetailActivity.class);
        intent.putExtra(INTENT_RESET,true);
        intent.putExtra("pairId", pairId);
        intent.putExtra("currentItem", 3);
        BaseTagJson tagJson=new BaseTagJson();
        tagJson.tid=tid;
        intent.putExtra(INTENT_TAG,tagJson);
        context.startActivity(intent);
        ReportManager.getInstance().clickTag(BHUtils.getSimpleName(context),tid);
    }

    /**
     * Same as the three-argument open, but the caller picks the starting page index, which is
     * again honoured only for ttype 2.
     */
    public static void open(Context context, String tid, String pairId,int currentItem) {
        Intent intent = new Intent(context, CoinDetailActivity.class);
        intent.putExtra(INTENT_RESET,true);
        intent.putExtra("pairId", pairId);
        intent.putExtra("currentItem", currentItem);
        BaseTagJson tagJson=new BaseTagJson();
        tagJson.tid=tid;
        intent.putExtra(INTENT_TAG,tagJson);
        context.startActivity(intent);
        ReportManager.getInstance().clickTag(BHUtils.getSimpleName(context),tid);
    }

    /**
     * Opens in tag mode because no pairId is passed. tag must be non-null, since its tid is read
     * for the click report.
     */
    public static void open(Context context, BaseTagJson tag,String pid,int currentItem) {
        Intent intent = new Intent(context, CoinDetailActivity.class);
        intent.putExtra(INTENT_TAG, tag);
        intent.putExtra(INTENT_RESET, true);
        intent.putExtra("currentItem", currentItem);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
        ReportManager.getInstance().clickTag(BHUtils.getSimpleName(context),tag.tid);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_coin_detail;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, getResources()
                .getColor(R.color.CC_11));
        mTag=getIntent().getParcelableExtra(INTENT_TAG);
        if (mTag !=null) {
            // Moves the refresh spinner 50dp down so it appears below the top bar area.
            refreshlayout.setProgressViewOffset(true, 0,
                    UIUtils.dpToPx(50));
            refreshlayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            EventBus.getDefault().post(new TagDetailRefreshEvent());
                            if (TextUtils.isEmpty(pairId)) {
                                tagDetail();
                            } else {
                                getXchPair();
                            }
                        }
                    });
            pairId = getIntent().getStringExtra("pairId");
            mPid=getIntent().getStringExtra("pid");
            appbar.setExpanded(true, false);
            // Swaps the header subtitle for the compact price line once the app bar has scrolled
            // more than 70dp. For example, at 3x density 70dp is 210px, so an offset of -250 shows
            // the price and -100 shows the name line.
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (verticalOffset < -UIUtils.dpToPx(70)) {
                        tv_top_cny_price.setVisibility(View.VISIBLE);
                        tv_cny_name.setVisibility(View.GONE);
                    } else {
                        tv_top_cny_price.setVisibility(View.GONE);
                        tv_cny_name.setVisibility(View.VISIBLE);
                    }

                }
            });
            isReset=getIntent().getBooleanExtra("reset",false);
            // Clears the portfolio and follow selection states before any response sets them from
            // server data.
            tv_add_pair.setSelected(false);
            ll_add_optional.setSelected(false);
            img_add_optional.setSelected(false);
            tv_follow.setSelected(false);
            // tagApi must exist before getTag or tagDetail runs, both here and in later event
            // handlers.
            tagApi=new TagApi();
            // Tag mode needs only the tag detail, which also fills the header. Pair mode fetches
            // the tag for the tabs and follow state, and the pair for the header and chart.
            if (TextUtils.isEmpty(pairId)){
                tagDetail();
            }else {
                getTag(mTag.tid);
                getXchPair();
            }
            refreshlayout.bindAppBarLayout(appbar);
            if (!TextUtils.isEmpty(pairId)){
                klView.setXchPairId(pairId);
            }
        }
    }
    /**
     * Posts the current mTag so that views showing the tag header and favored users redraw; does
     * nothing before a tag exists.
     */
    private void refreshUsers() {
        if (mTag !=null) {
            RefreshMarketTagHeaderEvent event=new RefreshMarketTagHeaderEvent(mTag);
            EventBus.getDefault().post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pairRefreshEvent(PairRefreshEvent event){
        if (event.isTag){
            pairId=null;
            mTag.tid=event.id;
            klView.setVisibility(View.GONE);
            tagDetail();
        }else {
            pairId=event.id;
            tagMarketView.setVisibility(View.GONE);
            klView.setXchPairId(pairId);
            klView.closeIndicateLine();
            getXchPair();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reqRefresh(RequestRefreshMarketTagHeaderEvent event) {
        if (event != null && mTag != null && TextUtils.equals(event
                .tid,mTag.tid)) {
            refreshUsers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollowState(TagFollowEvent event) {
        if (mTag != null && TextUtils.equals(
                mTag.tid, event.tid)) {
            if (tv_follow.isSelected()) {
                tv_follow.setSelected(false);
                tv_follow.setText(getResources().getString(R.string
                        .tag_optional_join));
                mTag.favored = false;
                mTag.favor_num--;
                int index = -1;
                // With no favored-user list, the method returns here and refreshUsers is not
                // posted for the unfollow.
                if (mTag.crt_favored_users == null) return;
                for (int i = 0; i < mTag.crt_favored_users.size(); i++) {
                    if (mTag.crt_favored_users.get(i) != null && TextUtils.equals(AccountManager
                            .getInstance().getId(), mTag.crt_favored_users.get(i).uid)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) mTag.crt_favored_users.remove(index);

            } else {
                // Creates the list on first follow so the insert at index 0 has a target.
                if (mTag.crt_favored_users == null) mTag.crt_favored_users = new
                        ArrayList<>();

                MemberJson memberJson = new MemberJson();
                memberJson.vtype = AccountManager.getInstance().getAccount().getVtype();
                memberJson.uid = AccountManager.getInstance().getId();
                memberJson.avatar = AccountManager.getInstance().getAccount().getAvatar();
                mTag.crt_favored_users.add(0, memberJson);
                tv_follow.setSelected(true);
                tv_follow.setText(getResources().getString(R.string
                        .tag_optional_joined));
                mTag.favor_num++;
                mTag.favored = true;
                ReportManager.getInstance().clickJoinTag(getClass().getSimpleName(),mTag.tid);
            }
            refreshUsers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTagInfo(RefreshTagDescEvent e) {
        if (TextUtils.isEmpty(pairId)) {
            tagDetail();
        } else {
            getTag(mTag.tid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitJob(QuitBartenderJobEvent event){
        if (event != null){
            bartender_manage.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(pairId)) {
            tagDetail();
        } else {
            getTag(mTag.tid);
        }
    }

    /**
     * Sticky posts delivered through RefreshStickTopHeaderEvent and passed on to
     * TagManageActivity; null until that event arrives.
     */
    private List<PostJson> mTopPosts;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchedTopPosts(RefreshStickTopHeaderEvent event){
        if (event!= null){
            mTopPosts = event.postJson;
        }
    }

    /**
     * True until init has run, so only the first successful tag response builds the pager.
     */
    private boolean isFirstInit = true;
    /**
     * Must run after mTag holds a server response, because the adapter and the title array are
     * both chosen from mTag.ttype.
     */
    private void init(){
        adapter=new TagDetailPagerAdapter(getSupportFragmentManager(), mTag.tid);
        viewPager.setAdapter(adapter);
        // The title array chosen here must match the adapter's getCount for the same ttype, or
        // tabs and pages fall out of line.
        if (mTag.ttype == 2){
            navigatorAdapter = new CoinDetailNavigatorAdapter(titlesCoin);
        }else if (mTag.ttype == 3){
            navigatorAdapter = new CoinDetailNavigatorAdapter(titlesExchange);
        }else {
            navigatorAdapter = new CoinDetailNavigatorAdapter
                (titles);
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        viewPager.addOnPageChangeListener(this);
        // A limit of 4 keeps every page within four positions of the current one, so all five coin
        // tabs stay created once visited.
        viewPager.setOffscreenPageLimit(4);
        // Links the navigator to the pager so a tap on a tab title selects that page.
        navigatorAdapter.registerViewPager(viewPager);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) > UIUtils.dpToPx(40)) {
                }
            }
        });
        // Starts the one-second ticker only when the tag has a quote and price ticks to animate.
        if (mTag.quote!=null&&mTag.price_ticks!=null){
            ll_container.postDelayed(runnable,1000);
        }
        // Applies the intent's starting page only for coin tags; other layouts open on the first
        // tab.
        if (mTag.ttype==2) {
            viewPager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
        }
        isFirstInit = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the "ViewTag" timer; onPause ends it with the tid attached.
        ReportManager.getInstance().trackTimerBegin("ViewTag");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors while building the JSON or ending the timer are swallowed, so pausing always
        // completes.
        try {
            JSONObject jsonObject = new JSONObject();
            if (mTag != null) {
                jsonObject.put("tid", mTag.tid);
            }
            ReportManager.getInstance().trackTimerEnd("ViewTag", jsonObject);
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insert(InsertTagDetailEvent event) {
        if (event.postJson != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @OnClick({R.id.back, R.id.ll_create,R.id.ll_add_optional,R.id.tv_quotation,
            R.id.ll_share,R.id.nav_layout,R.id.ll_count})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_create:
                // The create sheet opens only after a tag with a name has loaded.
                if (mTag!=null&& !TextUtils.isEmpty(mTag.name)) {
                    showDialog();
                }
                break;
            case R.id.nav_layout:
                TagMemberActivity.open(this,mTag);
                break;
            case R.id.ll_count:
                JoinUserActivity.open(this,mTag.tid);
                break;
            case R.id.ll_add_optional:
                // Guests are sent to login with request code 100 instead of changing the
                // portfolio.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(this,100);
                    return;
                }
                // An entry that is already selected asks for confirmation and removes it through
                // removePair.
                if (ll_add_optional.isSelected()) {
                    new BHAlertDialog.Builder(this)
                            .setCancel("取消",null)
                            .setConfirm("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removePair();
                                }
                            })
                            .setMessage("确定删除自选？")
                            .show();
                    return;
                }
                // Marks the entry as added before the request finishes; onError puts the three
                // views back and shows the error message.
                ll_add_optional.setSelected(true);
                img_add_optional.setSelected(true);
                tv_add_pair.setText(getResources().getString(R.string.tag_optional_joined));
                QuoteApi quoteApi=new QuoteApi();
                // The portfolio id is the pair id in pair mode and the tag id otherwise; it is
                // captured as a final for the callback's refresh event.
                final String finalId=TextUtils.isEmpty(pairId)?mTag.tid:pairId;
                quoteApi.portfolioAddPair(TextUtils.isEmpty(pairId)?mTag.tid:pairId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ll_add_optional.setSelected(false);
                                img_add_optional.setSelected(false);
                                tv_add_pair.setText(getResources().getString(R.string.tag_optional_join));
                                ToastUtil.showLENGTH_SHORT(e.getMessage());
                            }

                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                // Tells market lists which id was added so they can refresh.
                                EventBus.getDefault()
                                        .post(new MarketTopRefreshEvent(finalId));
                            }
                        });
                break;
            case R.id.tv_quotation:
                PairPriceActivity.open(this,mTag.tid,mTag.name);
                break;
            case R.id.ll_share:
                // Sharing needs a cached banner config under "key_tag_share"; without one the
                // click does nothing.
                String shareBanner = AppInstances.getCommonPreference()
                        .getString("key_tag_share", null);
                if (!TextUtils.isEmpty(shareBanner)) {
                    final ShareBannerJson bannerJson = JSON.parseObject(shareBanner,
                            ShareBannerJson.class);
                    // A value that fastjson cannot map to a banner object shares at once, without
                    // a banner image.
                    if (bannerJson == null) {
                        if (!TextUtils.isEmpty(pairId)) {
                            shareKline();
                        } else {
                            shareTag();
                        }
                    } else {
                        // Loads the banner through Glide only the first time, with a progress HUD
                        // shown. Success caches the drawable in bannerDrawable, and both success
                        // and failure go on to share.
                        if (!TextUtils.isEmpty(bannerJson.banner) && bannerDrawable == null) {
                            SDProgressHUD.showProgressHUB(this);
                            Glide.with(this).load(bannerJson.banner)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            SDProgressHUD.dismiss(CoinDetailActivity.this);
                                            if (!TextUtils.isEmpty(pairId)){
                                                shareKline();
                                            }else {
                                                shareTag();
                                            }
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource,
                                                                    @Nullable Transition<? super
                                                                            Drawable> transition) {
                                            SDProgressHUD.dismiss(CoinDetailActivity.this);
                                            bannerDrawable = resource;
                                            if (!TextUtils.isEmpty(pairId)){
                                                shareKline();
                                            }else{
                                                shareTag();
                                            }
                                        }
                                    });
                        } else {
                            // The banner is already cached or there is no banner URL, so sharing
                            // starts without loading anything.
                            if (!TextUtils.isEmpty(pairId)){
                                shareKline();
                            }else {
                                shareTag();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Removes the entry from the portfolio, marking it removed before the request finishes. On
     * success it posts MarketTopRefreshEvent with false so lists drop it.
     */
    private void removePair() {
        ll_add_optional.setSelected(false);
        img_add_optional.setSelected(false);
        tv_add_pair.setText(getResources().getString(R.string.tag_optional_join));
        QuoteApi quoteApi=new QuoteApi();
        final String finalId=TextUtils.isEmpty(pairId)?mTag.tid:pairId;
        quoteApi.portfolioRemovePair(TextUtils.isEmpty(pairId)?mTag.tid:pairId)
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
                        EventBus.getDefault().post(new MarketTopRefreshEvent(finalId,
                                false));
                    }
                });
    }

    /**
     * Ticks dataManager and re-posts itself on ll_container every 1000ms. The loop ends when
     * onDestroy sets dataManager to null and removes the pending callback.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (dataManager != null) {
                dataManager.notifyTime();
                ll_container.postDelayed(runnable,1000);
            }
        }
    };

    /**
     * Shows the share sheet. The chosen target arrives as tag and builds an offscreen tag card
     * that ShareManager renders, and the same value feeds the QR referral parameter.
     */
    private void shareTag(){
        final ShareManager shareManager = new ShareManager(this);
        BHBottomSheet bottomSheet = new BHBottomSheet(this, new
                BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                // Inflated with no parent, so the card is never attached to the window and must be
                // measured and laid out by hand below.
                View view = LayoutInflater.from(CoinDetailActivity.this)
                        .inflate(R.layout.layout_share_tag_saved, null);
                final View ll_container = view.findViewById(R.id.ll_container);
                final ImageView iv_share_banner = (ImageView)
                        view.findViewById(R.id.iv_share_banner);
                final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                final TextView tv_cny_name = (TextView) view.findViewById(R.id.tv_cny_name);
                final RoundImageView wiv_share_cover = (RoundImageView)
                        view.findViewById(R.id.wiv_cover);
                final TagMarketView marketView = (TagMarketView) view
                        .findViewById(R.id.tagMarketView);
                final ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
                final ImageView iv_share_top = (ImageView)
                        view.findViewById(R.id.iv_share_top);
                final ImageView iv_share_bottom = (ImageView)
                        view.findViewById(R.id.iv_share_bottom);

                // Image heights scale with screen width. On a 1080px screen the top image is
                // (int)(0.21866667×1080)=236px and the bottom one 115px.
                ViewGroup.LayoutParams layoutParamTop = iv_share_top.getLayoutParams();
                layoutParamTop.height = (int) (0.21866667f * UIUtils
                        .getScreenWidth());
                iv_share_top.setLayoutParams(layoutParamTop);

                ViewGroup.LayoutParams layoutParamBottom = iv_share_bottom.getLayoutParams();
                layoutParamBottom.height = (int) (0.10666667f * UIUtils.getScreenWidth());
                iv_share_bottom.setLayoutParams(layoutParamBottom);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                        iv_share_banner.getLayoutParams();
                // The banner spans the screen minus 30dp, at one fifth of that as height. At 3x
                // density that is 1080−90=990px wide and 198px tall.
                int width = UIUtils.getScreenWidth() - UIUtils.dpToPx(30);
                layoutParams.width = width;
                layoutParams.height = (int) (width * 0.20f);
                iv_share_banner.setLayoutParams(layoutParams);
                if (bannerDrawable != null) {
                    iv_share_banner.setImageDrawable(bannerDrawable);
                }
                // Copies the cover already drawn on screen by rendering wiv_cover into a bitmap of
                // its current size. wiv_cover must have a nonzero size, since Bitmap.createBitmap
                // rejects zero dimensions.
                Bitmap bitmap = Bitmap.createBitmap(wiv_cover.getWidth(), wiv_cover.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                wiv_cover.draw(canvas);
                wiv_share_cover.setImageBitmap(bitmap);

                String shareUrl;
                // Guests always get the fixed invite code, and signed-in users get their own code,
                // falling back to the same fixed code when theirs is empty.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    shareUrl = "https://share.example/h5/mr?ic=AEZQBQ";
                } else {
                    String code = AccountManager.getInstance().getAccount().getInvite();
                    if (TextUtils.isEmpty(code)) code = "AEZQBQ";
                    shareUrl = "https://share.example/h5/mr?ic=" + code;
                }
                // The QR payload adds the tag id and a referral value derived from the chosen
                // share target.
                iv_code.setImageBitmap(QRCodeUtil.createQRImage(shareUrl + "&tid=" + mTag
                        .tid + "&sr=" + BHUtils.getReferByTag(tag)));
                tv_name.setText(mTag.name);
                tv_cny_name.setText(mTag.ch_name);
                // The share card shows the chart only for coin tags with a quote and price ticks,
                // and it reuses the live dataManager so it shows the same data.
                if (mTag.quote != null && mTag.price_ticks != null && mTag.ttype == 2){
                    marketView.setDuration(0);
                    marketView.setMarketMananer(dataManager);
                    marketView.setVisibility(View.VISIBLE);
                    marketView.setSelect();
                    marketView.setFlashList();
                    marketView.setTag(mTag);
                    marketView.setPid(mPid);
                }else {
                    marketView.setVisibility(View.GONE);
                }
                // Measures at exactly the screen width with unbounded height, then lays the card
                // out at that size. A view that is never attached would otherwise have no size to
                // render.
                ll_container.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec
                        .EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ll_container.layout(0, 0, ll_container.getMeasuredWidth(), ll_container
                        .getMeasuredHeight());
                shareManager.share(ll_container, tag, mTag);
            }
        });
        bottomSheet.showShare(true, false);
    }

    private void showDialog() {
        SheetUtil.showCreatePost(this,mTag);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator!=null)
        magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Swipe-back is enabled only on the first tab and disabled on every other page.
     */
    @Override
    public void onPageSelected(int position) {
        if (magicIndicator!=null)
        magicIndicator.onPageSelected(position);
        if (useSwipeBack()) {
            SwipeBackPage currentPage = SwipeBackHelper.getCurrentPage(this);
            if (currentPage != null) {
                if (position == 0) {
                    currentPage.setSwipeBackEnable(true);
                } else {
                    currentPage.setSwipeBackEnable(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator!=null)
        magicIndicator.onPageScrollStateChanged(state);
    }

    /**
     * Used in pair mode. It refreshes mTag, follow state and bartender visibility but leaves the
     * header texts, which getXchPair fills. Errors are ignored, and the first response builds the
     * tabs.
     */
    private void getTag(final String tid){
        tagApi.tagDetail(tid, isReset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagDetailDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TagDetailDataJson tagDetailDataJson) {
                        // Stops the spinner started by a pull-to-refresh that ran in pair mode.
                        refreshlayout.setRefreshing(false);
                        list=tagDetailDataJson.tag.bcc_shows;
                        final TagDetailJson json=tagDetailDataJson.tag;
                        mTag=json;
                        tv_follow.setSelected(json.favored);
                        refreshUsers();
                        if (isFirstInit) {
                            init();
                        }
                        bartender_manage.setVisibility(TagDetailActivity.isCurrentUserBartender(mTag.bartenders) ?
                                View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Tag-mode loader: replaces mTag and fills the whole header (cover, name, subtitle, portfolio
     * state, market view and price line), building the tabs on the first response.
     */
    private void tagDetail(){

        tagApi.tagDetail(mTag.tid,isReset)
                .observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(TagDetailDataJson tagDetailDataJson) {
                        refreshlayout.setRefreshing(false);
                        list=tagDetailDataJson.tag.bcc_shows;
                        final TagDetailJson json=tagDetailDataJson.tag;
                        mTag=json;
                        tagMarketView.setVisibility(View.VISIBLE);
                        ll_add_optional.setSelected(json.in_portfolio);
                        img_add_optional.setSelected(json.in_portfolio);
                        tv_add_pair.setText(json.in_portfolio?
                                getResources().getString(R.string.tag_optional_joined):
                                getResources().getString(R.string.tag_optional_join));
                        wiv_cover.setImageURI(json.cover);
                        tv_name.setText(json.name);
                        // The subtitle is the prefix alone when ch_name is empty, or the prefix, a
                        // space and ch_name otherwise.
                        if (!TextUtils.isEmpty(json.ch_name)) {
                            tv_cny_name.setText(String.format("%s %s", "全网", json.ch_name));
                        }else {
                            tv_cny_name.setText("全网");
                        }
                        // The inline market chart appears only for coin tags with both a quote and
                        // price ticks, and it shares dataManager with the ticker.
                        if (json.quote != null && json.price_ticks != null && mTag.ttype == 2){
                            tagMarketView.setMarketMananer(dataManager);
                            tagMarketView.setVisibility(View.VISIBLE);
                            tagMarketView.setTag(json);
                            tagMarketView.setPid(mPid);
                        }else {
                            tagMarketView.setVisibility(View.GONE);
                        }
                        // The pairs list is a coin's (PairPriceAdapter); an exchange lists its own
                        // pairs in its 行情 tab.
                        findViewById(R.id.tv_quotation).setVisibility(mTag.ttype == 2 ? View.VISIBLE : View.GONE);
                        tv_follow.setSelected(json.favored);
                        refreshUsers();
                        if (isFirstInit) {
                            init();
                        }
                        // The price line is the formatted price, a space, the change, then "%".
                        // Only a positive change gets a "+" prefix, so 2.5 gives "+" followed by
                        // getPercent's text. getUpRed decides whether rises use CR and falls CT_4,
                        // or the reverse; a change of exactly 0 uses CT_3.
                        int color;
                        if (mTag.quote!=null){
                            StringBuffer topCnyPriceStrBuf =new StringBuffer();
                            topCnyPriceStrBuf.append(BHUtils.getFormatUSDCNY
                                    (CoinDetailActivity.this, BHUtils
                                            .getPrice(mTag.quote.price)));

                            topCnyPriceStrBuf.append(" ");
                            if (mTag.quote.changepct24hour<0) {
                                color = SettingManager.getInstance().getUpRed() ? getResources()
                                        .getColor(R.color.CT_4) : getResources().getColor(R.color
                                        .CR);
                                topCnyPriceStrBuf.append(BHUtils.getPercent(mTag.quote.changepct24hour));
                            }else if (mTag.quote.changepct24hour==0){
                                topCnyPriceStrBuf.append(BHUtils.getPercent(mTag.quote.changepct24hour));
                                color = getResources().getColor(R.color.CT_3);
                            }else{
                                topCnyPriceStrBuf.append("+"+BHUtils.getPercent(mTag.quote.changepct24hour));
                                color = SettingManager.getInstance().getUpRed() ?  getResources()
                                        .getColor(R.color.CR) : getResources().getColor(R.color
                                        .CT_4);
                            }
                            topCnyPriceStrBuf.append("%");
                            tv_top_cny_price.setText(topCnyPriceStrBuf.toString());
                            tv_top_cny_price.setTextColor(color);
                        }
                        bartender_manage.setVisibility(TagDetailActivity.isCurrentUserBartender(mTag.bartenders) ?
                                View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves chart mode instead of closing. It removes the view_market
        // overlay from the content view, forces portrait, clears fullscreen, restores system UI
        // and the status bar colour, and refreshes tagMarketView's cache. Any exception here falls
        // through to the normal back action.
        try {
            // Leave the landscape chart mode before closing the page
            if (getResources().getConfiguration().orientation !=
                    Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                View marketView = viewGroup.findViewById(R.id.view_market);
                if (marketView != null) {
                    viewGroup.removeView(marketView);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                tagMarketView.refreshCache();
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.CC_11));
                return;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * Requests the pair by pairId, priced in the app's current market coin unit, then fills the
     * K-line view, portfolio state, title, subtitle, price line and cover from the response.
     */
    public void getXchPair() {
        com.alibaba.fastjson.JSONObject job = new com.alibaba.fastjson.JSONObject();
        job.put("xch_pair_id", pairId);
        job.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
        HttpEngine.getInstance().create(KlineService.class)
                .getXchPair(job)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<XchPair>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshlayout.setRefreshing(false);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());

                    }

                    @Override
                    public void onNext(XchPair mXchPair) {
                        refreshlayout.setRefreshing(false);
                        xchPair = mXchPair.xch_pair;
                        klView.setVisibility(View.VISIBLE);
                        klView.setmXchPair(xchPair);
                        // has_kline 0 hides only the chart inside klView; any other value shows it
                        // and reloads its data.
                        if (mXchPair.xch_pair.has_kline == 0) {
                            klView.setVisibilityKline(View.GONE);
                        } else {
                            klView.setVisibilityKline(View.VISIBLE);
                            klView.onRefresh();
                        }
                        ll_add_optional.setSelected(mXchPair.xch_pair.in_portfolio);
                        img_add_optional.setSelected(mXchPair.xch_pair.in_portfolio);
                        tv_add_pair.setText(mXchPair.xch_pair.in_portfolio?
                                getResources().getString(R.string.tag_optional_joined):
                                getResources().getString(R.string.tag_optional_join));
                        if (xchPair!=null) {
                            final PairJson mFromCoinBean = xchPair.from_coin;
                            final PairJson to_coin = xchPair.to_coin;
                            final BaseTagJson exchange = xchPair.exchange;
                            // The title and subtitle change only when the from coin, to coin and
                            // exchange are all present; otherwise the previous text stays.
                            if (mFromCoinBean != null && to_coin != null && exchange != null) {
                                tv_name.setText(String.format("%s/%s", mFromCoinBean.symbol, to_coin
                                        .symbol));
                                tv_cny_name.setText(String.format("%s %s", exchange.name,
                                        mFromCoinBean
                                                .ch_name));
                            }
                            // Pair prices go through getMarketMoney, while tag mode uses
                            // getFormatUSDCNY. The colour and sign rules match tagDetail.
                            StringBuffer topCnyPriceStrBuf = new StringBuffer(BHUtils.getMarketMoney(xchPair.quote.price));
                            int color;
                            topCnyPriceStrBuf.append(" ");
                            if (xchPair.quote.changepct24hour < 0) {
                                color = SettingManager.getInstance().getUpRed() ? getResources()
                                        .getColor(R.color.CT_4) : getResources().getColor(R.color
                                        .CR);
                                topCnyPriceStrBuf.append(BHUtils.getPercent(xchPair
                                        .quote.changepct24hour));
                                topCnyPriceStrBuf.append("%");
                            } else if (xchPair.quote.changepct24hour == 0) {
                                topCnyPriceStrBuf.append(BHUtils.getPercent(xchPair
                                        .quote.changepct24hour));
                                topCnyPriceStrBuf.append("%");
                                color = getResources().getColor(R.color.CT_3);
                            } else {
                                topCnyPriceStrBuf.append("+");
                                topCnyPriceStrBuf.append(BHUtils.getPercent(xchPair
                                        .quote.changepct24hour));
                                topCnyPriceStrBuf.append("%");
                                color = SettingManager.getInstance().getUpRed() ? getResources()
                                        .getColor(R.color.CR) : getResources().getColor(R.color
                                        .CT_4);
                            }
                            tv_top_cny_price.setText(topCnyPriceStrBuf.toString());
                            tv_top_cny_price.setTextColor(color);
                            if (mFromCoinBean!=null){
                                wiv_cover.setImageURI(mFromCoinBean.cover);
                            }
                        }
                    }
                });
    }

    /**
     * Fragments are made per position from the ttype held when the adapter is built. getCount must stay in step with the title
     * array init chose, or tabs and pages no longer line up.
     */
    class TagDetailPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the most recently created first-tab fragment.
         */
        private TagDetailListFragment firstFragment;
        private String tid;
        /**
         * Captured once at construction; later changes to mTag.ttype do not change the page
         * layout.
         */
        private int ttype;
        public TagDetailPagerAdapter(FragmentManager fm, String tid) {
            super(fm);
            this.tid=tid;
            this.ttype=mTag.ttype;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Always false here, passed on to ProjectFragment.
            boolean isreferenced=false;
            android.support.v4.app.Fragment fragment=null;
            if(ttype==2) {
                switch (position) {
                    case 0:
                        // The list mode depends on whether the tag was favored when the page was
                        // created: 1 when favored, 2 otherwise.
                        if (mTag.favored) {
                            firstFragment = TagDetailListFragment.newInstance(tid, 1,mTag.ttype);
                        }else{
                            firstFragment = TagDetailListFragment.newInstance(tid, 2,mTag.ttype);
                        }
                        fragment=firstFragment;
                        // Posts the header event again whenever the first page is created.
                        refreshUsers();
                        break;
                    case 1:
                        fragment=  TagDetailFlashFragment.newInstance(tid);
                        break;
                    case 2:
                        fragment=  ProjectFragment.newInstance(20, tid, isreferenced, false);
                        break;
                    case 3:
                        // Gets pairId, which is null in tag mode.
                        fragment = CoinFundFragment.newInstance(pairId, tid, mTag.name);
                        break;
                    default:
                        // Position 4, the last of the five coin tabs, gets the bcc_shows list held
                        // when the page is created.
                        fragment = TagDcpFragment.newInstance(list);
                        break;
                }
            }else if(ttype==3){
                switch (position) {
                    case 0:
                        if (mTag.favored) {
                            firstFragment = TagDetailListFragment.newInstance(tid, 1,mTag.ttype);
                        }else{
                            firstFragment = TagDetailListFragment.newInstance(tid, 2,mTag.ttype);
                        }
                        fragment=firstFragment;
                        refreshUsers();
                        break;
                    // For exchanges, position 2 lists the tag's to_coins. Positions 1 and any
                    // other index fall to the flash fragment.
                    case 2:
                        fragment = ExchangeMarketFragment.newInstance(tid,(ArrayList) mTag.to_coins);
                        break;
                    default:
                        fragment=  TagDetailFlashFragment.newInstance(tid);
                        break;
                    }
            }else {
                switch (position) {
                    case 0:
                        if (mTag.favored) {
                            firstFragment = TagDetailListFragment.newInstance(tid, 1,mTag.ttype);
                        } else {
                            firstFragment = TagDetailListFragment.newInstance(tid, 2,mTag.ttype);
                        }
                        fragment = firstFragment;
                        refreshUsers();
                        break;
                    default:
                        fragment = TagDetailFlashFragment.newInstance(tid);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns the length of the title array init picks for the same ttype, keeping page
            // and tab counts equal.
            if (ttype==2) {
                return titlesCoin.length;
            }else if(ttype==3) {
                return titlesExchange.length;
            } else {
                return titles.length;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling dataManager first means a runnable already running will not re-post itself;
        // removeCallbacks then drops any pending one.
        dataManager=null;
        ll_container.removeCallbacks(runnable);
    }

    /**
     * Cached after the first successful Glide load and reused by both share paths for as long as
     * the activity lives.
     */
    private Drawable bannerDrawable;
    /**
     * Pair version of shareTag: builds an offscreen K-line card with the same banner, cover, image
     * sizing and QR link, then hands it to ShareManager with the pair's exchange.
     */
    public void shareKline() {
        final ShareManager shareManager = new ShareManager(this);
        BHBottomSheet bottomSheet = new BHBottomSheet(this, new
                BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                View view = LayoutInflater.from(CoinDetailActivity.this)
                        .inflate(R.layout.layout_share_kline_saved, null);
                final View ll_container = view.findViewById(R.id.ll_container);
                final ImageView iv_share_banner = (ImageView)
                        view.findViewById(R.id.iv_share_banner);
                final ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
                final ImageView iv_share_top = (ImageView)
                        view.findViewById(R.id.iv_share_top);
                final ImageView iv_share_bottom = (ImageView)
                        view.findViewById(R.id.iv_share_bottom);
                final KLineViewLayout kl_view = (KLineViewLayout)
                        view.findViewById(R.id.kl_view);
                final WebImageView wiv_share_cover = (WebImageView) view.findViewById(R.id
                        .wiv_cover);
                final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                final TextView tv_cny_name = (TextView) view.findViewById(R.id.tv_cny_name);
                if (bannerDrawable != null) {
                    iv_share_banner.setImageDrawable(bannerDrawable);
                }
                Bitmap bitmap = Bitmap.createBitmap(wiv_cover.getWidth(), wiv_cover
                        .getHeight(), Bitmap
                        .Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                wiv_cover.draw(canvas);
                wiv_share_cover.setImageBitmap(bitmap);
                ViewGroup.LayoutParams layoutParamTop = iv_share_top.getLayoutParams();
                layoutParamTop.height = (int) (0.21866667f * UIUtils
                        .getScreenWidth());
                iv_share_top.setLayoutParams(layoutParamTop);

                ViewGroup.LayoutParams layoutParamBottom = iv_share_bottom.getLayoutParams();
                layoutParamBottom.height = (int) (0.10666667f * UIUtils.getScreenWidth());
                iv_share_bottom.setLayoutParams(layoutParamBottom);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                        iv_share_banner.getLayoutParams();
                int width = UIUtils.getScreenWidth() - UIUtils.dpToPx(30);
                layoutParams.width = width;
                layoutParams.height = (int) (width * 0.20f);
                iv_share_banner.setLayoutParams(layoutParams);
                // The QR code, title and subtitle are set only once a pair with a quote has
                // loaded.
                if (xchPair != null && xchPair.quote != null) {
                    PairJson mFromCoinBean = xchPair.from_coin;
                    String shareUrl;
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        shareUrl = "https://share.example/h5/mr?ic=AEZQBQ";
                    } else {
                        String code = AccountManager.getInstance().getAccount().getInvite();
                        if (TextUtils.isEmpty(code)) code = "AEZQBQ";
                        shareUrl = "https://share.example/h5/mr?ic=" + code;
                    }
                    iv_code.setImageBitmap(QRCodeUtil
                            .createQRImage(shareUrl + "&tid=" + mTag
                                    .tid + "&sr=" + BHUtils.getReferByTag(tag)));
                    if (mFromCoinBean != null) {
                        if (xchPair.to_coin != null) {
                            tv_name.setText(String.format("%s/%s", mFromCoinBean.symbol, xchPair.to_coin.symbol));
                        }
                        if (xchPair.exchange != null) {
                            tv_cny_name.setText(String.format("%s %s", xchPair.exchange.name, mFromCoinBean.ch_name));
                        }
                    }
                }
                // Copies the on-screen chart's height, interval and adapter data into the share
                // view, so the image shows what the user sees without another fetch.
                if (xchPair!=null&&xchPair.has_kline!=0){
                    kl_view.setVisibility(View.VISIBLE);
                    kl_view.setmXchPair(xchPair);
                    if (xchPair.has_kline==0){
                        kl_view.setVisibilityKline(View.GONE);
                    }else {
                        kl_view.setKlineHeight(klView.klineHeight);
                        kl_view.setVisibilityKline(View.VISIBLE);
                        kl_view.setInterval(klView.interval);
                        kl_view.mAdapter.setData(klView.mAdapter.datas);
                    }
                }else {
                    kl_view.setVisibility(View.GONE);
                }
                ll_container.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec
                                .EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ll_container.layout(0, 0, ll_container.getMeasuredWidth(), ll_container
                        .getMeasuredHeight());
                // Passes the pair's exchange tag, or null when no pair has loaded.
                shareManager.share(ll_container, tag, xchPair != null ? xchPair.exchange : null);
            }
        });
        bottomSheet.showShare(true, false);
    }

    @OnClick(R.id.bartender_manage)
    public void onClickBartenderManage(){
        // Opens tag management with the current tag and the sticky posts cached from
        // RefreshStickTopHeaderEvent, which may still be null.
        TagManageActivity.open(this,mTag,(ArrayList<PostJson>)mTopPosts);
    }
}
