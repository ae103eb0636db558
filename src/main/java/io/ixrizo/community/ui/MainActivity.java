/*
 * Hosts the four tab fragments inside fl_main and reacts to app-wide events. initViews shows the
 * home tab, may open the follow guide, handles the launch intent and then starts the badge and
 * reward requests. onNewIntent sends later intents through the same handleIntent, because the
 * single-top launch in open reuses this instance. EventBus subscribers repeat the badge and reward
 * requests on refresh and login changes, and they update the home label and the Me tab icon.
 * currentTab and isHomeNeedRefresh hold the state that tab taps read.
 */
package io.ixrizo.community.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.common.Constants;
import io.ixrizo.community.event.BonusToastEvent;
import io.ixrizo.community.event.RedPacketEvent;
import io.ixrizo.community.json.my.BadgeJson;
import io.ixrizo.community.json.reward.RewardDataJson;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.guide.GuideFollowActivity;
import io.ixrizo.community.ui.home.HomeFragment;
import io.ixrizo.community.ui.market.MarketFragment;
import io.ixrizo.community.ui.my.MeFragment;
import io.ixrizo.community.ui.my.event.RefreshBadgeEvent;
import io.ixrizo.community.ui.my.event.RefreshRingEvent;
import io.ixrizo.community.ui.post.event.HomeRefreshEvent;
import io.ixrizo.community.ui.post.event.MarketRefreshEvent;
import io.ixrizo.community.ui.tag.TagFeatureFragment;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 主页面: the home, topics, market and me tabs over a bottom tab bar. It hands a launch link or a
 * push's "notify" data to the deep-link handling, opens the follow guide on first run, and loads
 * the message badges the tabs show. A signed-in member receives the rewards that are due, shown
 * as the red packet and the bonus toast.
 */
public class MainActivity extends BaseActivity {

    /**
     * Intent extra keys: uri holds the link that open puts in, and notify holds the data that
     * handleIntent passes to OpenActivityUtils.openActivity.
     */
    private static final String kUri = "uri";
    private static final String kNotify = "notify";
    /**
     * Fragment tags indexed by tab number 0 to 3. selectTab looks fragments up by these tags, so
     * fragments the fragment manager restored are reused instead of being added a second time.
     */
    private static final String[] kTabTags = {"home", "tag", "market", "me"};

    @BindView(R.id.tv_tab_home)
    TextView tv_tab_home;
    @BindView(R.id.tv_tab_tag)
    TextView tv_tab_tag;
    @BindView(R.id.tv_tab_market)
    TextView tv_tab_market;
    @BindView(R.id.tv_tab_me)
    TextView tv_tab_me;
    @BindView(R.id.wiv_tab_me)
    WebImageView wiv_tab_me;

    /**
     * -1 means no tab is shown yet, so the first selectTab(0) is not skipped by its same-tab
     * check.
     */
    private int currentTab = -1;
    /**
     * Set by TabIconRefreshEvent, so a second tap on home posts HomeRefreshEvent only while the
     * label shows the refresh text.
     */
    private boolean isHomeNeedRefresh;

    public static void open(Context context) {
        open(context, null);
    }

    /**
     * Brings the main screen to the front; a pivochain link is opened on top of it.
     */
    public static void open(Context context, String uri) {
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP finishes any activities above an existing main screen and
        // hands the intent to onNewIntent instead of creating a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(uri)) {
            intent.putExtra(kUri, uri);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void initViews() {
        // Creates all four tab fragments and shows home before the guide or a deep link can open
        // on top.
        selectTab(0);
        // The flag defaults to false, so a fresh install shows the guide until the flag has been
        // stored as true.
        if (!AppInstances.getCommonPreference().getBoolean(Constants.KEY_IS_GUIDE_FOLLOW, false)) {
            GuideFollowActivity.open(this);
        }
        handleIntent(getIntent());
        loadBadge();
        receiveRewards();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the intent that first created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String uri = intent.getStringExtra(kUri);
        // An absent or empty extra is skipped; when an intent carries both a link and notify data,
        // each is handled in turn.
        if (!TextUtils.isEmpty(uri)) {
            OpenActivityUtils.handleUri(this, Uri.parse(uri), true);
        }
        String notify = intent.getStringExtra(kNotify);
        if (!TextUtils.isEmpty(notify)) {
            OpenActivityUtils.openActivity(this, notify, true, false);
        }
    }

    @OnClick({R.id.ll_tab_home, R.id.ll_tab_tag, R.id.ll_tab_market, R.id.ll_tab_me})
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.ll_tab_home:
                // A second tap on the home tab while it offers a refresh reloads the feed.
                if (currentTab == 0 && isHomeNeedRefresh) {
                    EventBus.getDefault().post(new HomeRefreshEvent());
                }
                selectTab(0);
                break;
            case R.id.ll_tab_tag:
                selectTab(1);
                break;
            case R.id.ll_tab_market:
                // A second tap on the market tab reloads its quotes.
                if (currentTab == 2) {
                    EventBus.getDefault().post(new MarketRefreshEvent());
                }
                selectTab(2);
                break;
            case R.id.ll_tab_me:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the tab's fragment and hides the others. All four are created at the first call, so
     * each tab's subscribers (the Me tab's session recovery among them) run from any tab.
     */
    private void selectTab(int index) {
        // Re-selecting the current tab does nothing, which is why onTabClick posts its refresh
        // events before it calls this method.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each pass looks up every tag; a missing fragment is created and added in the same
        // transaction, so the first call adds all four and later calls only change which one is
        // visible.
        for (int i = 0; i < kTabTags.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(kTabTags[i]);
            if (fragment == null) {
                fragment = newTab(i);
                transaction.add(R.id.fl_main, fragment, kTabTags[i]);
            }
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // Applies the change at once, so the fragments exist when this method returns, and does
        // not throw if state was already saved; a change made after saving can be lost if the
        // activity is later restored.
        transaction.commitNowAllowingStateLoss();
        currentTab = index;
        // The array follows the tab indexes, so only the chosen label gets the selected state.
        TextView[] tabs = {tv_tab_home, tv_tab_tag, tv_tab_market, tv_tab_me};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    private static Fragment newTab(int index) {
        switch (index) {
            case 1:
                return TagFeatureFragment.newInstance();
            case 2:
                return MarketFragment.newInstance();
            case 3:
                return MeFragment.newInstance();
            // Index 0, and any index outside 1 to 3, gives the home fragment.
            default:
                return HomeFragment.newInstance();
        }
    }

    /**
     * Unread counts and new-content marks since the last post and flash the feeds have seen.
     */
    private void loadBadge() {
        // Times never stored default to 0 and are sent as they are.
        long lastPost = AppInstances.getCommonPreference().getLong(Constants.KEY_LAST_POST, 0);
        long lastFlash = AppInstances.getCommonPreference().getLong(Constants.KEY_LAST_FLASH, 0);
        // Errors are swallowed, so nothing is posted and the marks stay as they were until the
        // next RefreshBadgeEvent requests them again.
        new BaseApi().badge(lastPost, lastFlash)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BadgeJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BadgeJson badgeJson) {
                        // The result is broadcast rather than applied here, so each subscribed tab
                        // can update its own marks.
                        EventBus.getDefault().post(new RefreshRingEvent(badgeJson));
                    }
                });
    }

    /**
     * Receives a signed-in member's due rewards; the reply holds red_bag and bonus_toast only for
     * what was received.
     */
    private void receiveRewards() {
        // A guest sends no request; a later login comes back here through loginStateChange.
        if (AccountManager.getInstance().getAccount().isGuest()) {
            return;
        }
        HttpEngine.getInstance().create(RewardService.class).rewardReceive(new JSONObject())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RewardDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(RewardDataJson rewardDataJson) {
                        // RedPacketEvent is posted whatever red_bag holds, while bonus_toast is
                        // checked first because its pvt field is read here.
                        EventBus.getDefault().post(new RedPacketEvent(rewardDataJson.red_bag));
                        if (rewardDataJson.bonus_toast != null) {
                            EventBus.getDefault().post(new BonusToastEvent(rewardDataJson.bonus_toast.pvt, null));
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateChangeEvent event) {
        // Any login state change re-runs the request, and after a logout the guest check stops it.
        receiveRewards();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBadge(RefreshBadgeEvent event) {
        loadBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabIconRefresh(TabIconRefreshEvent event) {
        // Keeps the flag and the label together: the label shows the refresh text exactly while a
        // second tap would refresh the feed.
        isHomeNeedRefresh = event.isNeedRefresh;
        tv_tab_home.setText(event.isNeedRefresh ? R.string.main_tab_refresh : R.string.main_tab_home);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMeTabIcon(UpdateMeTabIconEvent event) {
        // A null or empty uri hides the avatar view; otherwise the view is made visible and loads
        // that image.
        if (!TextUtils.isEmpty(event.uri)) {
            wiv_tab_me.setVisibility(View.VISIBLE);
            wiv_tab_me.setImageURI(event.uri);
        } else {
            wiv_tab_me.setVisibility(View.GONE);
        }
    }
}
