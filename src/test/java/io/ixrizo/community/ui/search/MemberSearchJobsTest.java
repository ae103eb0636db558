/*
 * Drives the member and search screens under Robolectric against the StandInServer. Each test
 * registers fresh accounts through the Accounts helpers and seeds data through the app's api
 * classes, the shared preferences or the server's Store. It then starts a screen, works it with
 * the TagJobsTest helpers, and checks both what is shown and what the Store now holds. Register
 * and login change the signed-in user, so the order of those calls decides who acts: earlier
 * accounts create content and the last one views it. The test instance is an EventBus subscriber
 * only inside the picker test.
 */
package io.ixrizo.community.ui.search;

import static io.ixrizo.community.Accounts.await;
import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static io.ixrizo.community.ui.tag.TagJobsTest.fragment;
import static io.ixrizo.community.ui.tag.TagJobsTest.option;
import static io.ixrizo.community.ui.tag.TagJobsTest.post;
import static io.ixrizo.community.ui.tag.TagJobsTest.root;
import static io.ixrizo.community.ui.tag.TagJobsTest.row;
import static io.ixrizo.community.ui.tag.TagJobsTest.tap;
import static io.ixrizo.community.ui.tag.TagJobsTest.text;
import static io.ixrizo.community.ui.tag.TagJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.follow.MyGroupActivity;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.member.follow.UserFollowsActivity;
import io.ixrizo.community.ui.member.funs.UserFunsActivity;
import io.ixrizo.community.ui.search.fragment.SearchFlashFragment;
import io.ixrizo.community.ui.search.fragment.SearchMarketFragment;
import io.ixrizo.community.ui.search.fragment.SearchTagFragment;
import io.ixrizo.community.ui.search.fragment.SearchUserFragment;
import io.ixrizo.community.utils.AppInstances;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The member and search jobs through their screens: the profile, follows and fans, the weekly
 * ranking, the @-user picker and the global search, on a tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MemberSearchJobsTest {

    /**
     * Application context used to build every screen intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onPick only while this instance is registered on EventBus, which happens only in
     * the picker test.
     */
    private final List<ChooseUserEvent> picks = new ArrayList<>();

    /**
     * Must be public, as EventBus finds and calls subscriber methods by reflection.
     */
    @Subscribe
    public void onPick(ChooseUserEvent event) {
        picks.add(event);
    }

    /**
     * Reads the server's Store directly, so assertions see what the server holds after a tap, not
     * what the screen shows.
     */
    private static Store.User user(String uid) {
        return StandInServer.start().store().users.get(uid);
    }

    /**
     * Id of whichever account register or login signed in last.
     */
    private static String me() {
        return AccountManager.getInstance().getId();
    }

    /** A profile shows the user's posts, comments and topics; follow and report reach the server. */
    @Test
    public void profileShowsPostsCommentsAndTopicsAndFollowsAndReports() {
        register("secret1");
        // The author is captured here because the next register switches the signed-in user to the
        // viewer.
        String author = me();
        call(new FollowApi().follow(false, false, "5c1a00000000000000000004"));
        // The nanoTime suffix makes the text unique, so finding it on the profile proves this post
        // is shown.
        PostJson post = post("资料帖 " + System.nanoTime());
        JSONObject comment = new JSONObject();
        comment.put("pid", post.pid);
        comment.put("p_uid", author);
        comment.put("text", "资料评论 " + post.pid);
        call(HttpEngine.getInstance().create(CommentService.class).commentCreate(comment));
        // A second account views the profile, so follow and report act on another user.
        register("secret2");
        // Seeds the report reasons the sheet offers, so the reason tapped below exists.
        AppInstances.getCommonPreference().edit().putString("key_report_user", "[\"垃圾广告\"]").commit();

        Activity profile = Screens.start(new Intent(app, MemberDetailActivity.class).putExtra(MemberDetailActivity.INTENT_UID, author));
        View r = root(profile);
        assertTrue(text(r, user(author).nick) != null && text(r, "ZID: " + user(author).zid) != null);
        assertTrue(text(r, post.text) != null && text(r, "资料评论 " + post.pid) != null && text(r, "区块链") != null);
        tap(view(r, "tv_follow"));
        assertTrue(user(me()).following.containsKey(author));
        // The author's only fan is the fresh viewer, so the count must read 1 after the follow.
        assertEquals("1", ((TextView) view(r, "tv_funs_count")).getText().toString());
        tap(view(r, "iv_more"));
        option(r, "举报");
        tap(text(view(r, "bottom_report_sheet"), "垃圾广告"));
        // The newest report in the Store's list is the one just sent; this test expects
        // report_type 4 for a user, and ShareWebLinkJobsTest expects 2 for a post.
        JSONObject report = StandInServer.start().store().reports.get(StandInServer.start().store().reports.size() - 1);
        assertEquals(author, report.getString("report_id"));
        assertEquals(4, report.getIntValue("report_type"));
    }

    /** Fans and follows lists, of another user and of mine; following a fan back shows 互相关注. */
    @Test
    public void fansAndFollowsListsShowBothSidesAndFollowBack() {
        register("secret1");
        String star = me();
        // The phone is kept so the test can sign back in as this user after register switches
        // away.
        String phone = register("secret2");
        String self = me();
        call(new FollowApi().follow(false, true, star));
        register("secret3");
        String fan = me();
        call(new FollowApi().follow(false, true, self));
        // await hands back what the login callback got; it must be null for the session to be this
        // user again.
        assertNull(await(cb -> AccountManager.getInstance().login(phone, "secret2", "86", cb)));

        Activity starFans = Screens.start(new Intent(app, UserFunsActivity.class).putExtra(UserFunsActivity.INTENT_UID, star));
        // The star's fan list must show self, whose follow was made while self was signed in.
        assertTrue(text(root(starFans), user(self).nick) != null);
        Activity myFans = Screens.start(new Intent(app, UserFunsActivity.class).putExtra(UserFunsActivity.INTENT_UID, self));
        View fanRow = row(root(myFans), user(fan).nick);
        // Self now follows the fan who already follows self, so the label changes to show a mutual
        // follow.
        tap(view(fanRow, "tv_follow"));
        assertEquals("互相关注", ((TextView) view(fanRow, "tv_follow")).getText().toString());
        assertTrue(user(self).following.containsKey(fan));

        Activity follows = Screens.start(new Intent(app, UserFollowsActivity.class).putExtra(UserFollowsActivity.INTENT_UID, self));
        assertEquals("已关注", ((TextView) view(row(root(follows), user(star).nick), "tv_follow")).getText().toString());
        tap(view(root(follows), "tv_option"));
        // The group screen is only asked for, so the intent queued by Screens is checked instead
        // of a started activity.
        assertEquals(MyGroupActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /** The weekly media ranking puts the first three on the podium and ranks the rest from 4. */
    @Test
    public void mediaRankingShowsThePodiumAndRanksTheRestFromFour() {
        register("secret1");
        Store.User one = user(me());
        register("secret2");
        Store.User two = user(me());
        // Both users get the same showFlag value as the type the ranking screen is opened with,
        // which is what puts them on this list.
        one.showFlag = 20;
        two.showFlag = 20;
        try {
            Activity ranking = Screens.start(new Intent(app, AllProjectUserActivity.class).putExtra("type", 20));
            View r = root(ranking);
            assertTrue(text(r, "支点热议媒体排行榜") != null);
            String shown = Screens.dump(r);
            for (String nick : new String[]{"链闻速递", "深度研究社", one.nick, two.nick}) {
                // The dump quotes each text, so matching the quoted nick rules out a nick that
                // merely contains it.
                assertTrue(nick, shown.contains("\"" + nick + "\""));
            }
            // Rows below the podium are numbered from 4, and no row carries a 1 label, since the
            // top three sit on the podium.
            assertTrue(text(r, "4") != null && text(r, "1") == null);
            tap(view(r, "wiv_avatar_one"));
            assertEquals(MemberDetailActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        } finally {
            // Restored in finally so the Store's users do not stay on the ranking for later tests,
            // even when an assertion fails.
            one.showFlag = 0;
            two.showFlag = 0;
        }
    }

    /** The @ picker lists my follows, finds a user by ZID and hands the pick back. */
    @Test
    public void mentionPickerListsMyFollowsFindsByZidAndHandsThePickBack() {
        register("secret1");
        String friend = me();
        register("secret2");
        String other = me();
        register("secret3");
        // Only the third account follows the friend, so the picker's initial list holds the friend
        // but not the other user.
        call(new FollowApi().follow(false, true, friend));
        // Registered so onPick receives the ChooseUserEvent the picker sends.
        EventBus.getDefault().register(this);
        try {
            Activity picker = Screens.start(new Intent(app, SearchUserActivity.class)
                    .putExtra("chooseTime", 42L).putExtra("forContent", true));
            View r = root(picker);
            assertTrue(text(r, user(friend).nick) != null && text(r, user(other).nick) == null);
            ((EditText) view(r, "et_search")).setText(user(other).zid);
            Screens.settle();
            assertNull(text(r, user(friend).nick));
            // Picking sends exactly one event with the chosen uid and the caller's chooseTime,
            // then the picker finishes.
            tap(view(row(r, user(other).nick), "tv_follow"));
            assertEquals(1, picks.size());
            assertEquals(other, picks.get(0).uid);
            assertEquals(42L, picks.get(0).chooseTime);
            assertTrue(picker.isFinishing());
        } finally {
            // Unregistered in finally so this instance gets no later events, even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    /** A hot word fills the tabs, a typed pair the market tab; pausing counts the word and keeps five of history. */
    @Test
    @SuppressWarnings("unchecked")
    public void searchFromAHotWordFillsEveryTabAndKeepsFiveWordsOfHistory() {
        register("secret1");
        // The suffix is under 100000; e.g. nanoTime 123456789 gives 56789. The nick starts with
        // the hot word tapped below, and the user tab is expected to list it.
        String nick = "比特币迷" + System.nanoTime() % 100000;
        JSONObject update = new JSONObject();
        update.put("nick", nick);
        call(HttpEngine.getInstance().create(AccountService.class).accountUpdate(update));
        register("secret2");
        // Five words are seeded so that the pause below must drop one to keep five.
        AppInstances.getCommonPreference().edit().putString("key_search_history", "[\"h1\",\"h2\",\"h3\",\"h4\",\"h5\"]").commit();
        // Baseline count, 0 when BTC was never counted, so earlier tests' searches do not break
        // the +1 check.
        int counted = StandInServer.start().store().wordCounts.getOrDefault("BTC", 0);

        // Built with an ActivityController instead of Screens.start because the test must call
        // pause on it later.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup();
        SearchActivity search = controller.get();
        Screens.settle();
        View r = root(search);
        assertTrue(text(r, "h5") != null);
        tap(text(r, "比特币"));
        View all = view(r, "viewpager");
        assertTrue(text(all, "BTC") != null);
        // Each row holds the tab title, the fragment class behind it and a text that page must
        // show.
        Object[][] tabs = {{"话题", SearchTagFragment.class, "BTC"}, {"用户", SearchUserFragment.class, nick},
                {"快讯", SearchFlashFragment.class, "【比特币全网算力创新高】据链上数据，比特币全网算力再创历史新高。"}};
        for (Object[] tab : tabs) {
            tap(text(view(r, "indicator"), (String) tab[0]));
            // The page is found by its fragment class in the activity's FragmentManager, not by
            // what is visible.
            View page = fragment(search.getSupportFragmentManager(), (Class<? extends Fragment>) tab[1]).getView();
            assertTrue((String) tab[0], text(page, (String) tab[2]) != null);
        }
        tap(text(view(r, "indicator"), "行情"));
        ((EditText) view(r, "et_search")).setText("BTC");
        Screens.settle();
        // Typing BTC on the market tab must list a BTC/USDT pair.
        assertTrue(text(fragment(search.getSupportFragmentManager(), SearchMarketFragment.class).getView(), "/USDT") != null);

        controller.pause();
        Screens.settle();
        // Pausing reports the current word once, so the count rises by exactly one.
        assertEquals(counted + 1, (int) StandInServer.start().store().wordCounts.get("BTC"));
        // The word goes to the front and the oldest drops: [h1..h5] plus BTC gives
        // [BTC,h1,h2,h3,h4]. Only BTC, the last word, is stored, not the tapped hot word.
        assertEquals("[\"BTC\",\"h1\",\"h2\",\"h3\",\"h4\"]", AppInstances.getCommonPreference().getString("key_search_history", ""));
    }

    /** A pair typed while the market tab still waits for the last word's reply is searched too. */
    @Test
    public void marketTabSearchesAWordTypedWhileTheLastOneIsStillLoading() {
        register("secret1");
        SearchActivity search = (SearchActivity) Screens.start(new Intent(app, SearchActivity.class));
        View r = root(search);
        ((EditText) view(r, "et_search")).setText("USDT");
        // USDT is searched first, so its reply can still be pending when the market tab opens.
        Screens.settle();
        tap(text(view(r, "indicator"), "行情"));
        ((EditText) view(r, "et_search")).setText("STAR");
        ((EditText) view(r, "et_search")).setText("ETH/BTC");
        Screens.settle();
        View page = fragment(search.getSupportFragmentManager(), SearchMarketFragment.class).getView();
        // Only the last word's results may show: /BTC pairs present, no /USDT pair left over.
        assertTrue(text(page, "/BTC") != null && text(page, "/USDT") == null);
    }
}
