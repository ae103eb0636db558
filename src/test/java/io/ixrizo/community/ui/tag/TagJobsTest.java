/*
 * Robolectric tests that walk the topic screens end to end against the server whose Store the
 * tests read and change directly. Each test registers one or more accounts, sets up server state
 * with API calls, starts activities through Screens, finds views by id name or shown text, taps
 * them and then checks both the screen and the Store. The static helpers search the decor view
 * tree depth-first, skipping hidden subtrees, so a test only ever finds what is actually shown.
 * Store state a test changes (bartenders, flags, descriptions) is put back in a finally block
 * because later tests share the same Store.
 */
package io.ixrizo.community.ui.tag;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.follow.FollowTagsFragment;
import io.ixrizo.community.ui.follow.ProjectFragment;
import io.ixrizo.community.ui.market.ExchangeMarketFragment;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.JoinUserActivity;
import io.ixrizo.community.ui.post.create.PostCreateImageActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.tagdetail.TagDcpFragment;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailFlashFragment;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastEvent;
import io.ixrizo.community.webview.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The topic jobs through their screens: the directory, the featured page, topic search, the topic
 * page with its tabs, its members and the bartender tools, on a tall screen so that lists
 * show all their rows. The static helpers serve the member and search jobs too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TagJobsTest {

    /**
     * Topic ids sent to the server and put into topic intents; BTC serves as the coin topic and
     * EXCHANGE as the exchange topic in the tab test.
     */
    static final String BTC = "5c1a00000000000000000001";
    static final String EXCHANGE = "5c1a00000000000000000003";
    static final String BLOCKCHAIN = "5c1a00000000000000000004";
    static final String NEWBIE = "5c1a00000000000000000005";
    static final String INSIGHTS = "5c1a00000000000000000006";

    /**
     * Application context used to build intents for activities started outside a running screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onToast only while this instance is registered with EventBus, which only the
     * members test does.
     */
    private final List<String> toasts = new ArrayList<>();

    /**
     * EventBus calls this for each ToastEvent posted while the test is registered, so a test can
     * assert on a message after a tap.
     */
    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.message);
    }

    /**
     * Searches start from the window's decor view, so dialogs, bottom sheets and every fragment
     * attached to the activity are included.
     */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first shown view under root (itself included) that passes the test, or null. */
    private static View find(View root, Predicate<View> test) {
        // A hidden view cuts off its whole subtree: a VISIBLE child under a GONE parent is never
        // found, which keeps results to what a user could see.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        // Pre-order walk: a parent that passes wins over its children, and earlier children win
        // over later ones, so "first" means first in layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view under root with this id name, or null. */
    public static View view(View root, String id) {
        // The id name is resolved at run time in the app package, so a misspelled name simply
        // finds nothing instead of failing to compile.
        int want = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
        return find(root, v -> v.getId() == want);
    }

    /** The first shown TextView under root showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        // The match is exact on the full text, so "加入" does not match a view showing "+ 加入"; the
        // result is the first match in layout order.
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The list row (a RecyclerView child) that shows this text. */
    public static View row(View root, String text) {
        // When the text is not shown, v is null and the walk throws instead of returning null;
        // callers use it only for rows they expect to exist.
        View v = text(root, text);
        // Climbs from the text up to the direct child of the RecyclerView, so view() lookups on
        // the result stay inside that one row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the view, or the nearest clickable view holding it, as a finger would. */
    public static void tap(View v) {
        // Labels are often plain TextViews inside a clickable container; climbing to the first
        // clickable ancestor sends the click where the app listens.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Every tap settles through Screens before returning, so the caller can assert on the
        // screen, started intents and the Store right away.
        Screens.settle();
    }

    /** Picks an option of the bottom sheet shown on the screen. */
    public static void option(View root, String label) {
        // The label is searched only inside the bottom_sheet view, so a same-named label elsewhere
        // on the page is never picked.
        tap(text(view(root, "bottom_sheet"), label));
    }

    /**
     * Looks only at fragments added directly to this manager, not nested ones, which is why
     * callers pass a child manager to reach inner pages; the first instance in the manager's list
     * is returned.
     */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A post of the signed-in user in the given topics. */
    public static PostJson post(String text, String... tids) {
        // Creates the post through the real post API as whoever registered last, so the author is
        // that account and the tids keep the given order; with no tids an empty list is sent.
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("ptype", 2);
        JSONArray list = new JSONArray();
        for (String tid : tids) {
            list.add(tid);
        }
        body.put("tids", list);
        return call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
    }

    static Intent topic(String tid) {
        // The tag carries only its tid; the page has to load the rest from the server, which the
        // tests then check against the title and description.
        BaseTagJson tag = new BaseTagJson();
        tag.tid = tid;
        return new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class)
                .putExtra(TagDetailActivity.INTENT_RESET, true).putExtra(TagDetailActivity.INTENT_TAG, tag);
    }

    static boolean joined(String tid) {
        // Asks the server for the followed topics of the account currently signed in, so the
        // answer depends on which account registered last.
        return call(new FollowApi().followTags()).list.stream().anyMatch(t -> t.tid.equals(tid));
    }

    private static Store store() {
        // Gives the Store of the server from StandInServer.start(); tests read it to check
        // server-side effects and write it to undo them.
        return StandInServer.start().store();
    }

    private static String tidOf(Intent intent) {
        // Reads back the tid of a started topic page, to check which topic a tap opened.
        return ((BaseTagJson) intent.getParcelableExtra(TagDetailActivity.INTENT_TAG)).tid;
    }

    private Activity tagsTab() {
        // Committed before MainActivity starts so the value is already stored when the main screen
        // reads it.
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        // Switches the main screen to the topics tab and settles, so the tab's fragments are
        // created before the caller looks them up.
        tap(view(root(main), "ll_tab_tag"));
        return main;
    }

    /** 社区 shows my topics and a page per group; a group row joins the topic and opens it. */
    @Test
    public void directoryShowsMyTopicsAndGroupPagesWhoseRowsJoinAndOpen() {
        register("secret1");
        // Joining INSIGHTS before the screen opens is what puts "行业观察" into the 我的 list checked
        // below.
        call(new FollowApi().follow(false, false, INSIGHTS));
        // Written before the tab opens so the directory reads index 0 on creation.
        AppInstances.getCommonPreference().edit().putInt("key_tag_index", 0).commit();
        Fragment tags = ((FragmentActivity) tagsTab()).getSupportFragmentManager().findFragmentByTag("tag");
        TagFragment directory = fragment(tags.getChildFragmentManager(), TagFragment.class);
        String titles = Screens.dump(view(directory.getView(), "indicator"));
        // The quotes around each label match whole tab titles in the dump text, so a title that
        // merely contains one of these words does not count.
        assertTrue(titles, titles.contains("\"我的\"") && titles.contains("\"话题\"") && titles.contains("\"交易所\""));
        View mine = row(fragment(directory.getChildFragmentManager(), FollowTagsFragment.class).getView(), "行业观察");
        assertEquals("已加入", ((TextView) view(mine, "tv_follow")).getText().toString());

        View topics = null;
        // Finds the group page whose "gid" argument is "topic"; if several matched, the last one
        // would be kept.
        for (Fragment page : directory.getChildFragmentManager().getFragments()) {
            if (page instanceof TagGidFragment && "topic".equals(page.getArguments().getString("gid"))) {
                topics = page.getView();
            }
        }
        // BTC is absent from the topic group page, while "新手入门" below is present and not yet
        // joined.
        assertNull(text(topics, "BTC"));
        View newbie = row(topics, "新手入门");
        // The join button joins the topic on the server and relabels itself in place; tapping the
        // row itself instead opens the topic page.
        tap(view(newbie, "tv_follow"));
        assertTrue(joined(NEWBIE));
        assertEquals("已加入", ((TextView) view(newbie, "tv_follow")).getText().toString());
        tap(newbie);
        assertEquals(NEWBIE, tidOf(Screens.nextStarted()));
    }

    /** 精选 shows entries (with a "new" badge for a changed one), games and content, each opening its link. */
    @Test
    public void featuredPageBadgesChangedEntriesAndOpensEntriesGamesAndContent() {
        register("secret1");
        // Stored entry versions: with this value 项目榜 must be shown as changed and 新手入门 not, which
        // is what the two badge checks below assert.
        AppInstances.getCommonPreference().edit().putString("key_feature_detail_version", "{\"项目榜\":1,\"新手入门\":1}").commit();
        Fragment tags = ((FragmentActivity) tagsTab()).getSupportFragmentManager().findFragmentByTag("tag");
        View page = fragment(tags.getChildFragmentManager(), FeatureFragment.class).getView();
        View projects = row(page, "项目榜");
        assertNull(view(row(page, "新手入门"), "iv_new"));
        assertTrue(view(projects, "iv_new") != null);

        tap(projects);
        Intent ranking = Screens.nextStarted();
        assertEquals(AllProjectUserActivity.class.getName(), ranking.getComponent().getClassName());
        // The ranking page is opened with a "type" extra of 10; 0 is the default returned when the
        // extra is missing.
        assertEquals(10, ranking.getIntExtra("type", 0));
        // Opening a badged entry clears its badge on the same row.
        assertNull(view(projects, "iv_new"));
        tap(view(page, "wiv_games_first"));
        assertEquals(BLOCKCHAIN, tidOf(Screens.nextStarted()));
        tap(row(page, "年度回顾：这一年区块链行业发生了什么"));
        assertEquals(PostDetailActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /** Topic search lists topics, narrows them to the typed name and joins one. */
    @Test
    public void topicSearchListsTopicsNarrowsToTheTypedNameAndJoins() {
        register("secret1");
        Activity search = Screens.start(new Intent(app, SearchTagActivity.class));
        View r = root(search);
        // The list starts with 区块链 shown and BTC not, so the narrowing check below sees a real
        // change.
        assertTrue(text(r, "区块链") != null && text(r, "BTC") == null);
        ((EditText) view(r, "et_search")).setText("观察");
        // Settling lets the typed text reach the list before the checks.
        Screens.settle();
        assertNull(text(r, "区块链"));
        tap(view(row(r, "行业观察"), "tv_follow"));
        assertTrue(joined(INSIGHTS));
    }

    /** A topic page lists its posts, joins, sorts by heat and creates a post in the topic. */
    @Test
    public void topicPageListsPostsJoinsSortsAndCreatesInTheTopic() {
        register("secret1");
        // nanoTime makes the text unique, so a post left in the shared Store by another test
        // cannot satisfy the check.
        String text = "新手帖 " + System.nanoTime();
        post(text, NEWBIE);
        // A second account views the page, so it is not yet a member and shows the join button,
        // while the first account's post is still listed.
        register("secret2");
        Activity page = Screens.start(topic(NEWBIE));
        View r = root(page);
        assertEquals("新手入门", ((TextView) view(r, "tv_title")).getText().toString());
        assertTrue(text(r, "新手提问，老手解答") != null && text(r, text) != null && text(r, "快讯") != null);

        tap(text(r, "+ 加入"));
        assertTrue(joined(NEWBIE));
        assertTrue(text(r, "已加入") != null);
        tap(view(r, "tv_hot"));
        // After sorting by heat the tab is selected and the new post is still shown.
        assertTrue(view(r, "tv_hot").isSelected() && text(r, text) != null);
        tap(view(r, "iv_create"));
        option(r, "发布图片");
        Intent create = Screens.nextStarted();
        assertEquals(PostCreateImageActivity.class.getName(), create.getComponent().getClassName());
        // The create screen gets the page's topic as its "tag" extra, so the new post lands in
        // this topic.
        assertEquals(NEWBIE, ((BaseTagJson) create.getParcelableExtra("tag")).tid);
    }

    /** Back from another topic's page, a topic page creates posts in its own topic again. */
    @Test
    public void topicPageCreatesInItsOwnTopicAfterAnotherTopicPage() {
        register("secret1");
        // Built by hand rather than with Screens.start so the test can pause and resume this page
        // around a second one.
        ActivityController<TagDetailActivity> first = Robolectric.buildActivity(TagDetailActivity.class, topic(NEWBIE)).setup();
        Screens.settle();
        first.pause();
        // Opening and finishing a second topic page while the first is paused; the check below
        // makes sure the first page still creates posts in NEWBIE, not INSIGHTS.
        Screens.start(topic(INSIGHTS)).finish();
        first.resume();
        Screens.settle();
        View r = root(first.get());
        tap(view(r, "iv_create"));
        option(r, "发布图片");
        assertEquals(NEWBIE, ((BaseTagJson) Screens.nextStarted().getParcelableExtra("tag")).tid);
    }

    /** A coin topic adds flash, depth and intro tabs, an exchange topic its pairs; both stay open. */
    @Test
    public void coinAndExchangeTopicsShowFlashDepthIntroAndPairsTabs() {
        register("secret1");
        // The Store record of the signed-in account, changed directly so the server treats it
        // differently while this test runs.
        Store.User media = store().users.get(AccountManager.getInstance().getId());
        String depth = "深度 " + System.nanoTime();
        post(depth, BTC);
        // Set after the post is created and reset to 0 in finally, because later tests share this
        // Store user record.
        media.showFlag = 20;
        try {
            FragmentActivity coin = (FragmentActivity) Screens.start(topic(BTC));
            FragmentManager fm = coin.getSupportFragmentManager();
            String tabs = Screens.dump(view(root(coin), "indicator"));
            assertTrue(tabs, tabs.contains("\"快讯\"") && tabs.contains("\"深度\"") && tabs.contains("\"简介\""));
            // Each tab is checked through its own fragment's view, since with several tabs a text
            // search on the whole page could hit the wrong tab.
            assertTrue(text(fragment(fm, TagDetailFlashFragment.class).getView(), "【比特币全网算力创新高】据链上数据，比特币全网算力再创历史新高。") != null);
            assertTrue(text(fragment(fm, ProjectFragment.class).getView(), depth) != null);
            assertTrue(text(fragment(fm, TagDcpFragment.class).getView(), "Bitcoin") != null);

            FragmentActivity exchange = (FragmentActivity) Screens.start(topic(EXCHANGE));
            View pairs = fragment(exchange.getSupportFragmentManager(), ExchangeMarketFragment.class).getView();
            // Both a pair label and a bare "USDT" must be shown, since text() only matches whole
            // texts.
            assertTrue(text(pairs, "/USDT") != null && text(pairs, "USDT") != null);
            Screens.settle();
            // After the exchange page opens and settles, the coin page started earlier still shows
            // its 简介 tab.
            assertTrue(text(root(coin), "简介") != null);
        } finally {
            media.showFlag = 0;
        }
    }

    /** The members screen shows the bartender, who must resign before leaving; members can be followed. */
    @Test
    public void membersShowTheBartenderWhoMustResignBeforeLeavingAndFollowMembers() {
        register("secret1");
        String member = AccountManager.getInstance().getId();
        // The member joins first; then a second account joins, posts and applies, becoming the
        // topic's bartender and the signed-in account for the rest of the test.
        call(new FollowApi().follow(false, false, BLOCKCHAIN));
        register("secret2");
        String admin = AccountManager.getInstance().getId();
        call(new FollowApi().follow(false, false, BLOCKCHAIN));
        post("话事人帖 " + System.nanoTime(), BLOCKCHAIN);
        call(new BartenderApi().applyTagBartender(BLOCKCHAIN));
        // Registered only around the screen steps so toasts are collected just for this test;
        // unregistered in finally even when an assert fails.
        EventBus.getDefault().register(this);
        try {
            Activity page = Screens.start(topic(BLOCKCHAIN));
            // The member count opens the join list, checked only by the class of the intent it
            // starts.
            tap(view(root(page), "ll_count"));
            assertEquals(JoinUserActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
            tap(view(root(page), "nav_layout"));
            // The member screen is started from the intent the nav tap produced, since taps only
            // record intents and do not open the activities.
            Activity members = Screens.start(Screens.nextStarted());
            View r = root(members);
            tap(view(row(r, store().users.get(member).nick), "tv_follow"));
            // Following a member from its row is checked on the server: the admin's following map
            // now holds the member id.
            assertTrue(store().users.get(admin).following.containsKey(member));

            tap(view(r, "tv_join"));
            // Leaving while still bartender only toasts, and the account stays in the topic.
            assertTrue(toasts.contains("请先卸任话事人"));
            assertTrue(joined(BLOCKCHAIN));
            tap(text(r, "申请辞职"));
            // Resigning removes the bartender on the server and closes the members screen.
            assertFalse(store().tags.get(BLOCKCHAIN).bartenders.containsKey(admin));
            assertTrue(members.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
            // Removed again in finally so a failed assert does not leave this bartender for later
            // tests.
            store().tags.get(BLOCKCHAIN).bartenders.remove(admin);
        }
    }

    /** A member who may apply opens the application from the members screen of a topic that has a bartender. */
    @Test
    public void membersScreenOpensTheBartenderApplicationBesideABartender() {
        register("secret1");
        String admin = AccountManager.getInstance().getId();
        call(new FollowApi().follow(false, false, BLOCKCHAIN));
        post("话事人帖 " + System.nanoTime(), BLOCKCHAIN);
        // The first account becomes bartender; the second then joins and posts, and it is this
        // second account that sees the apply button.
        call(new BartenderApi().applyTagBartender(BLOCKCHAIN));
        register("secret2");
        call(new FollowApi().follow(false, false, BLOCKCHAIN));
        post("申请人帖 " + System.nanoTime(), BLOCKCHAIN);
        try {
            Activity page = Screens.start(topic(BLOCKCHAIN));
            tap(view(root(page), "nav_layout"));
            Activity members = Screens.start(Screens.nextStarted());
            // performClick returns true only when a click listener is set, so this also asserts
            // the button reacts.
            assertTrue(view(root(members), "btn_apply_admin").performClick());
            Intent apply = Screens.nextStarted();
            assertEquals(WebActivity.class.getName(), apply.getComponent().getClassName());
            String url = apply.getStringExtra(WebActivity.INTENT_URL);
            // The application URL must point at the tagadmin path and end with this topic's tid.
            assertTrue(url, url.contains("/app/partner/tagadmin") && url.endsWith("&tid=" + BLOCKCHAIN));
        } finally {
            store().tags.get(BLOCKCHAIN).bartenders.remove(admin);
        }
    }

    /** A bartender pins, retitles and removes posts, and edits the topic through the manage screens. */
    @Test
    public void bartenderPinsRetitlesRemovesPostsAndEditsTheTopic() {
        register("secret1");
        String admin = AccountManager.getInstance().getId();
        call(new FollowApi().follow(false, false, INSIGHTS));
        long n = System.nanoTime();
        PostJson kept = post("置顶帖 " + n, INSIGHTS);
        PostJson gone = post("移出帖 " + n, INSIGHTS);
        call(new BartenderApi().applyTagBartender(INSIGHTS));
        // Kept as a live Store record: the pin check reads topPids from it, and finally restores
        // its description and bartender list.
        Store.Tag tag = store().tags.get(INSIGHTS);
        String desc = tag.desc;
        try {
            Activity page = Screens.start(topic(INSIGHTS));
            View r = root(page);
            tap(view(row(r, kept.text), "iv_option"));
            option(r, "置顶");
            // A pinned post goes to the front of the topic's pinned list.
            assertEquals(kept.pid, tag.topPids.get(0));
            tap(view(r, "btn_stick_edit"));
            // The retitle dialog is its own window, so its views are searched from the dialog's
            // decor view and not from the page.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) view(dialog, "et_name")).setText("新标题" + n % 1000);
            tap(view(dialog, "tv_ok"));
            assertEquals("新标题" + n % 1000, store().post(kept.pid).title);
            tap(view(row(r, gone.text), "iv_option"));
            option(r, "移出话题");
            // Removing a post takes this topic out of the post's tids on the server.
            assertFalse(store().post(gone.pid).tids.contains(INSIGHTS));

            tap(view(r, "bartender_manage"));
            Activity manage = Screens.start(Screens.nextStarted());
            tap(view(root(manage), "btn_manage_removed"));
            // The removed list and the pinned list each open as a new screen, and each must show
            // the post moved there.
            assertTrue(text(root(Screens.start(Screens.nextStarted())), gone.text) != null);
            tap(view(root(manage), "btn_manage_top_stick"));
            assertTrue(text(root(Screens.start(Screens.nextStarted())), kept.text) != null);
            tap(view(root(manage), "topic_edit"));
            Activity edit = Screens.start(Screens.nextStarted());
            ((EditText) view(root(edit), "btn_des")).setText("管理员改的简介 " + n);
            tap(view(root(edit), "topic_save"));
            // The new description is checked through the API as well as on the still-open manage
            // screen, which must show it on return.
            assertEquals("管理员改的简介 " + n, call(new TagApi().tagDetail(INSIGHTS, false)).tag.desc);
            assertTrue(text(root(manage), "管理员改的简介 " + n) != null);
        } finally {
            tag.desc = desc;
            tag.bartenders.remove(admin);
        }
    }
}
