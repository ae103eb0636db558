/*
 * Drives the Me tab and the ui/my screens under Robolectric. Each test first sets up accounts and
 * data, either through the app's api and service classes or straight in the StandInServer store.
 * It then opens a screen, clicks views by id and checks their text, their visibility or the screen
 * the app starts next. A fresh Steps per test supplies the host activity that the static open(...)
 * methods start from, and it collects EventBus posts such as toasts. close() unregisters it after
 * each test. A click that starts a screen is followed by next(...), which checks the last started
 * intent before running it.
 */
package io.ixrizo.community.ui.my;

import static io.ixrizo.community.Accounts.await;
import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static io.ixrizo.community.ui.my.Steps.click;
import static io.ixrizo.community.ui.my.Steps.confirm;
import static io.ixrizo.community.ui.my.Steps.next;
import static io.ixrizo.community.ui.my.Steps.store;
import static io.ixrizo.community.ui.my.Steps.text;
import static io.ixrizo.community.ui.my.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.collection.CollectApi;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.member.funs.UserFunsActivity;
import io.ixrizo.community.ui.my.real.RealNameIdActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.webview.WebActivity;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me-tab jobs through their screens (ui/my) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Steps, with
     * its own event list and host activity.
     */
    private final Steps steps = new Steps();
    /**
     * A plain activity, used only as the context for the screens' open(host) calls.
     */
    private final Activity host = steps.host;

    @After
    public void close() {
        // Without this unregister, the Steps of finished tests would stay subscribed on the
        // default EventBus and keep collecting events.
        steps.close();
    }

    /**
     * Returns the id of whichever account AccountManager holds at the moment of the call, so the
     * result depends on which register or login ran last.
     */
    private static String uid() {
        return AccountManager.getInstance().getId();
    }

    /**
     * Sends a text body with ptype 2 and an empty tids array straight to PostService, skipping the
     * composer screens. It posts as the current account and returns the reply that call decodes.
     */
    private static PostJson createPost(String text) {
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("ptype", 2);
        body.put("tids", new JSONArray());
        return call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
    }

    /**
     * In the tests below, a list holding one post counts 2 items and an empty one counts 1. So
     * getItemCount includes one row beyond the data.
     */
    private static HeaderAdapter list(Activity a) {
        return (HeaderAdapter) ((BHRefreshLayout) a.findViewById(R.id.refreshlayout)).getRecyclerView().getAdapter();
    }

    /** The Me tab shows my nick, ZID, a new fan with its dot and no partner entry; its entries open their screens. */
    @Test
    public void meTabShowsMyProfileAndOpensItsEntries() {
        String phone = register("secret1");
        // The first account's id is read here, while that account is still the current one,
        // because the second register comes after it.
        String me = uid();
        register("secret2");
        // The second account follows the first. This gives the first account the single new fan
        // that the tab shows as "1", along with the visible view_circle dot.
        call(new FollowApi().follow(false, true, me));
        // Logs back in as the first account with the password it was registered with; the test
        // expects await to give null.
        assertNull(await(cb -> AccountManager.getInstance().login(phone, "secret1", "86", cb)));

        View tab = steps.tab(R.id.ll_tab_me, "me");
        Store.User user = store().users.get(me);
        assertEquals(user.nick, text(tab, R.id.tv_name));
        assertEquals("ZID: " + user.zid, text(tab, R.id.tv_zid));
        assertEquals("1", text(tab, R.id.tv_funs_count));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_circle).getVisibility());
        // fl_together stays GONE for an account that is not a partner;
        // partnerAccountSeesCommunityPosts checks the opposite.
        assertEquals(View.GONE, tab.findViewById(R.id.fl_together).getVisibility());
        assertTrue(text(tab, R.id.tv_asset).endsWith(" CNY"));

        click(tab, R.id.ll_funs_count);
        next(UserFunsActivity.class);
        // Opening the fans list clears the dot on the same tab view that was read before the
        // click.
        assertEquals(View.GONE, tab.findViewById(R.id.view_circle).getVisibility());
        // Each entry is clicked on the same tab view and checked by the class of the screen it
        // starts, in the order of the clicks.
        click(tab, R.id.ll_setting);
        next(SettingActivity.class);
        click(tab, R.id.ll_collect);
        next(MyCollectionActivity.class);
        click(tab, R.id.ll_real_name);
        next(RealNameIdActivity.class);
    }

    /** The home ring opens 消息 with the new comment and like counts; each opens its list of what came in. */
    @Test
    public void messagesShowNewCommentsAndLikes() {
        // The first account owns the post. The second account comments on it and likes it, and
        // then the first logs in again to see both counted as new.
        String phone = register("secret1");
        PostJson post = createPost("消息测试 " + System.nanoTime());
        register("secret2");
        JSONObject comment = new JSONObject();
        comment.put("pid", post.pid);
        comment.put("p_uid", post.user.uid);
        comment.put("text", "有道理");
        call(HttpEngine.getInstance().create(CommentService.class).commentCreate(comment));
        call(new PostApi().postLike(post.pid, post.user.uid, 1));
        assertNull(await(cb -> AccountManager.getInstance().login(phone, "secret1", "86", cb)));

        View home = steps.tab(R.id.ll_tab_home, "home");
        // The ring on the home tab starts MsgActivity, which next(...) checks and runs.
        click(home, R.id.fl_ring);
        Activity msg = next(MsgActivity.class);
        assertEquals("1", text(msg, R.id.tv_msg_comment_count));
        assertEquals("1", text(msg, R.id.tv_msg_like_count));

        click(msg, R.id.ll_msg_comment);
        // INVISIBLE, not GONE: the count is hidden but keeps its space in the layout.
        assertEquals(View.INVISIBLE, msg.findViewById(R.id.tv_msg_comment_count).getVisibility());
        // One comment shows as 2 items, the extra row included, as noted at list().
        assertEquals(2, list(next(MyCommentMsgActivity.class)).getItemCount());
        click(msg, R.id.ll_msg_like);
        assertEquals(2, list(next(MyLikeMsgActivity.class)).getItemCount());
    }

    /** 我的收藏 lists a collected post under the search box; the search narrows the list. */
    @Test
    public void collectionListsAndSearches() {
        register("secret1");
        // A random number makes the search word unlikely to match other posts in the same store.
        String word = "藏" + ThreadLocalRandom.current().nextInt(1000000);
        PostJson post = createPost("收藏的帖子 " + word);
        // The post is collected by the same account that wrote it.
        call(new CollectApi().collect(false, post.pid));

        MyCollectionActivity.open(host);
        // nextStarted takes the intent that open(host) started, and Screens.start runs it.
        Activity screen = Screens.start(Screens.nextStarted());
        HeaderAdapter adapter = list(screen);
        assertEquals(2, adapter.getItemCount());
        assertEquals(post.pid, ((PostJson) adapter.getData().get(0)).pid);
        // A prefix that no post contains leaves only the extra row (count 1) and shows empty_view.
        // settle is called before each count.
        type(screen, R.id.et_search, "没有这样的词" + word);
        Screens.settle();
        assertEquals(1, adapter.getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        // Typing the word alone brings the post back, so the list counts 2 items again.
        type(screen, R.id.et_search, word);
        Screens.settle();
        assertEquals(2, adapter.getItemCount());
    }

    /** A partner account sees 社区共建 on the Me tab; it lists members' posts. */
    @Test
    public void partnerAccountSeesCommunityPosts() {
        register("secret1");
        PostJson post = createPost("共建 " + System.nanoTime());
        register("secret2");
        // The current account is marked as a partner directly in the server's store, with no api
        // call; the tab opened next reads that flag.
        store().users.get(uid()).partner = true;

        View tab = steps.tab(R.id.ll_tab_me, "me");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fl_together).getVisibility());
        click(tab, R.id.fl_together);
        Activity together = next(MyTogetherActivity.class);
        // The first data item is the post made by the other account, so the list is not limited to
        // the viewer's own posts.
        assertEquals(post.pid, ((PostJson) list(together).getData().get(0)).pid);
    }

    /** Me → 邀请 opens the server's invite page (config invite_url) with my session in its header. */
    @Test
    public void inviteOpensTheInvitePageWithMySession() {
        register("secret1");
        View tab = steps.tab(R.id.ll_tab_me, "me");
        click(tab, R.id.ll_invite);
        // The intent that the invite click started; no screen is run for it.
        Intent web = Screens.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(WebActivity.INTENT_URL);
        // The URL must begin with the StandInServer host's /h5/invite path and a header parameter,
        // and it must contain the current token. The URL is passed as the message shown if the
        // assertion fails.
        assertTrue(url, url.startsWith("https://" + StandInServer.start().host() + "/h5/invite?header=")
                && url.contains(AccountManager.getInstance().getToken()));
    }

    /** Settings switch the up colour, the coin unit and push, clear the cache and open account & security. */
    @Test
    public void settingsChangeWhatTheyShow() {
        register("secret1");
        SettingActivity.open(host);
        Activity settings = Screens.start(Screens.nextStarted());
        // The stored value is read first, so the check holds whichever way the switch starts.
        boolean upRed = SettingManager.getInstance().getUpRed();
        click(settings, R.id.switch_compat);
        assertEquals(!upRed, SettingManager.getInstance().getUpRed());

        click(settings, R.id.ll_coin_unit);
        String usd = settings.getString(R.string.market_usd);
        // The option is found by its view tag, which equals the localized USD label, anywhere in
        // the settings window.
        settings.getWindow().getDecorView().findViewWithTag(usd).performClick();
        Screens.settle();
        // The stored unit is the code "USD", while tv_coin_unit shows the localized label.
        assertEquals("USD", AppController.getInstance().getMarketCoinUnit());
        assertEquals(usd, text(settings, R.id.tv_coin_unit));

        click(settings, R.id.switch_compat_notification);
        // The default of true in this read means the test passes only if the key was written as
        // false.
        assertFalse(AppInstances.getCommonPreference().getBoolean("key_has_notification", true));

        click(settings, R.id.ll_clean_cache);
        // Confirms the BHAlertDialog shown by the clean-cache click; the toast is checked after
        // this confirmation.
        confirm();
        assertTrue(steps.toasts().contains("清除完成"));

        click(settings, R.id.ll_account_safe);
        next(AccountSafeActivity.class);
    }

    /** 关于 → 检查更新: up to date without update data; a newer version shows its notes and starts the download,
     * whose failure is notified. */
    @Test
    public void aboutChecksForUpdates() {
        // No account is registered first; the about screen and its update check are opened as they
        // are.
        MyAboutActivity.open(host);
        Activity about = Screens.start(Screens.nextStarted());
        assertEquals("3.8.0", text(about, R.id.tv_version));
        click(about, R.id.ll_update);
        // The test expects the check to report the app as up to date before key_update_data is
        // written below.
        assertTrue(steps.toasts().contains("已经是最新版本"));

        // The update data is stored as JSON. It holds a ver above the 3.8.0 shown, a url on the
        // StandInServer host, and a log that the dialog must display. commit writes it before the
        // next click reads it.
        AppInstances.getCommonPreference().edit().putString("key_update_data",
                "{\"ver\":\"3.9.0\",\"url\":\"https://" + StandInServer.start().host() + "/files/app.apk\",\"log\":\"修复若干问题\"}").commit();
        click(about, R.id.ll_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        // The downloader's service is bound in this process before the tap, so the download it
        // starts can run here.
        downloadServiceBinds();
        dialog.findViewById(R.id.tv_update).performClick();
        Screens.settle();
        assertTrue(steps.toasts().contains("开始下载"));
        assertFalse(dialog.isShowing());
        // No update package is served here, so the download fails and a notification says so.
        Notification failed = null;
        // Polls for up to 10 settle rounds and stops at the first notification titled 下载失败. If
        // none appears, failed stays null and the assertion below fails.
        for (int i = 0; i < 10 && failed == null; i++) {
            Screens.settle();
            NotificationManager manager = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
            failed = shadowOf(manager).getAllNotifications().stream()
                    .filter(n -> "下载失败".equals(shadowOf(n).getContentTitle())).findFirst().orElse(null);
        }
        assertNotNull(failed);
    }

    /** The downloader's service, bound in this process as Android would bind it. */
    private static void downloadServiceBinds() {
        // Builds SeparateProcessService in this process and takes its binder from onBind. The
        // binder is registered with the shadow application, so a bindService for that intent's
        // component receives this binder.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }
}
