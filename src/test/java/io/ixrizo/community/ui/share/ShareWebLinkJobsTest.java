/*
 * Runs share, in-app web page, deep link, push and report flows with native graphics, so share
 * cards saved as pictures are real bitmaps whose QR codes ZXing can decode. A test starts screens
 * through Screens and presses views. It then checks the intent the app asked for with expect, the
 * reports and events the StandInServer's Store received, and toasts seen either as ToastEvents or
 * through ShadowToast. Bridge handlers are read from BridgeWebView's private handler map and
 * called directly, not through page JavaScript. The ACTIONS table drives both the bridge test and
 * the deep-link test, so each action is checked both ways.
 */
package io.ixrizo.community.ui.share;

import static io.ixrizo.community.Accounts.await;
import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.bean.data.JSCheck;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.airdrop.AirDropListActivity;
import io.ixrizo.community.ui.airdrop.MyWalletActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.my.real.RealNameIdActivity;
import io.ixrizo.community.ui.my.reward.MyPvtActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.security.ETHWalletActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.ToastEvent;
import io.ixrizo.community.webview.BHWebView;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.dialog.CommentShareActivity;
import io.ixrizo.community.widget.dialog.ShareActivity;
import io.ixrizo.community.widget.post.URLSpan;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Share sheets and cards, in-app web pages and their JS bridge, deep links and push
 * notifications and reports. Native graphics, so the share cards are real pictures
 * whose QR codes can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareWebLinkJobsTest {

    /**
     * Ids of items the server is expected to hold already; the flash also opens in the post detail
     * screen.
     */
    private static final String SEED_POST = "5b0bbe8ac30bc03be9109fba";
    private static final String SEED_FLASH = "5c3c00000000000000000001";
    private static final String SEED_TAG = "5c1a00000000000000000001";
    private static final String SEED_USER = "5a9f6e4bc30bc01d2e9a0001";

    /** Each link action with its parameter, and the screen it opens for a signed-in user. */
    private static final Object[][] ACTIONS = {
            {"openPost", "pid", SEED_POST, PostDetailActivity.class},
            {"openTag", "tid", SEED_TAG, TagDetailActivity.class},
            {"openUser", "uid", SEED_USER, MemberDetailActivity.class},
            {"openQuote", "tid", SEED_TAG, CoinDetailActivity.class},
            {"openSearch", "word", "比特币", SearchActivity.class},
            {"openWindow", "url", "https://www.web.example/h5/rule", WebActivity.class},
            {"openCertification", null, null, RealNameIdActivity.class},
            {"openAirDrop", null, null, AirDropListActivity.class},
            {"openWallet", null, null, MyWalletActivity.class},
            {"openPVTWallet", null, null, MyPvtActivity.class},
            {"openAllProject", null, "10", AllProjectUserActivity.class},
            {"openAllMedia", null, "20", AllProjectUserActivity.class},
            {"openBindingWallet", null, null, ETHWalletActivity.class},
    };

    private final List<String> toasts = new ArrayList<>();
    /**
     * Set when JUnit builds the instance for one test; newestFile counts only files stamped from
     * one second before this, so pictures left by earlier tests are skipped.
     */
    private final long started = System.currentTimeMillis();

    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.message);
    }

    @Before
    public void listen() {
        // Each test gets a new instance, so each one registers itself.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // Unregistering keeps this instance from collecting toasts of later tests.
        EventBus.getDefault().unregister(this);
    }

    /** A post's share button shows the share sheet; QQ sends its web card, reported as shared. */
    @Test
    public void postShareSheetSharesThePostAndReportsIt() {
        register("secret1");
        PostJson post = createPost("分享这一帖 " + System.nanoTime());
        Activity detail = openPost(post.pid);
        // The share sheet appears in the detail window itself, so the tap below searches that
        // window.
        detail.findViewById(R.id.view_share).performClick();
        Screens.settle();
        tap(detail, "QQ");
        // The last SharePostRealSuccess report for this pid must name QQ as the channel.
        assertEquals("QQ", shareReport("SharePostRealSuccess", "pid", post.pid).getString("sr"));
    }

    /** A flash is shared as an image card whose QR code carries the sharer's link to it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void flashShareDrawsAQrCardAndReportsIt() throws Exception {
        register("secret1");
        Activity detail = openPost(SEED_FLASH);
        detail.findViewById(R.id.view_share).performClick();
        Screens.settle();
        // For a flash the share button asks for ShareActivity with the flash id, and it is started
        // here as the system would.
        Activity share = Screens.start(expect(ShareActivity.class, SEED_FLASH));
        assertTrue(Screens.dump(share.getWindow().getDecorView()).contains("比特币全网算力创新高"));
        tap(share, "朋友圈");
        assertEquals("WT", shareReport("SharePostRealSuccess", "pid", SEED_FLASH).getString("sr"));
        // The card picture is the newest file in the picture directory, written by the tap above.
        String link = readCardQr(newestFile(PathManager.instance().pictureDir()), share);
        // The expected link is built from the sharer's invite code, the item id and the same
        // channel code as the report.
        assertEquals("https://share.example/h5/mr?ic=" + AccountManager.getInstance().getAccount().getInvite()
                + "&pid=" + SEED_FLASH + "&sr=WT", link);
    }

    /** A comment's share button opens its image card; WeChat gets it, and its QR code carries the sharer's link to the comment. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void commentShareDrawsAQrCardAndReportsIt() throws Exception {
        register("secret1");
        PostJson post = createPost("有评论的帖子 " + System.nanoTime());
        JSONObject body = new JSONObject();
        body.put("pid", post.pid);
        body.put("p_uid", post.user.uid);
        body.put("text", "值得分享的评论");
        CommentJson comment = call(HttpEngine.getInstance().create(CommentService.class).commentCreate(body));
        Activity detail = openPost(post.pid);
        // findViewById returns the first tv_share in the list, which is the one comment created
        // above.
        detail.findViewById(R.id.recyclerview).findViewById(R.id.tv_share).performClick();
        // The comment id must be in one of CommentShareActivity's extras.
        Activity share = Screens.start(expect(CommentShareActivity.class, comment.cid));
        tap(share, "微信好友");
        assertEquals("WS", shareReport("ShareCommentRealSuccess", "cid", comment.cid).getString("sr"));
        assertEquals("https://share.example/h5/mr?ic=" + AccountManager.getInstance().getAccount().getInvite()
                + "&cid=" + comment.cid + "&sr=WS", readCardQr(newestFile(PathManager.instance().pictureDir()), share));
    }

    /** A page's shareInviteCode shows the share sheet; saving draws the invite poster with its QR code. */
    @Test
    public void inviteFromAPageSavesAPosterWithTheInviteQrCode() throws Exception {
        register("secret1");
        WebActivity web = openWeb("https://www.web.example/h5/invite");
        // The handler gets the page's JSON as a string, exactly as the bridge would pass it.
        bridge(web, "shareInviteCode", "{\"code\":\"AB12CD\",\"url\":\"https://www.web.example/h5/mr?ic=AB12CD\"}");
        tap(web, "保存图片");
        // Saving reports through a system toast, so ShadowToast is checked here, not the
        // ToastEvent list.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The poster is decoded as a whole picture with no hints, since its QR code is read from
        // the full image.
        assertEquals("https://www.web.example/h5/mr?ic=AB12CD", readQr(newestFile(PathManager.instance().getSavePicDir())));
    }

    /** The web page's bridge has a handler for each supported name, and checkHandler, getDeviceInfo, toast and addToClipboard answer. */
    @Test
    public void webPageBridgeAnswersTheSupportedHandlers() {
        register("secret1");
        // The page is on the server's own host; the loaded URL must match it unchanged.
        String url = "https://" + StandInServer.start().host() + "/h5/post/" + SEED_POST;
        WebActivity web = openWeb(url);
        BHWebView view = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The registered names must equal JSCheck.SUPPORT as a set: none missing and no extra.
        assertEquals(new HashSet<>(JSCheck.SUPPORT), handlers(web).keySet());
        for (String name : JSCheck.SUPPORT) {
            assertEquals(name, "1", bridge(web, "checkHandler", "{\"name\":\"" + name + "\"}"));
        }
        // An unregistered name must answer "0".
        assertEquals("0", bridge(web, "checkHandler", "{\"name\":\"openMoon\"}"));
        JSONObject device = JSON.parseObject(bridge(web, "getDeviceInfo", null));
        // The h_m field of the device info must carry the signed-in user's id.
        assertEquals(AccountManager.getInstance().getId(), device.getString("h_m"));

        bridge(web, "toast", "{\"text\":\"页面说你好\"}");
        // The page's toast goes through ToastEvent, which the subscriber above collects.
        assertTrue(toasts.contains("页面说你好"));
        bridge(web, "addToClipboard", "{\"text\":\"AB12CD\"}");
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12CD", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Each open handler starts the screen it names; member screens ask a guest to log in; closeWindow closes the page. */
    @Test
    public void bridgeOpenHandlersStartTheScreensTheyName() {
        // A guest session comes first, so a member-only action must ask for login instead of its
        // screen.
        assertNull(await(cb -> AccountManager.getInstance().guestRegister(cb)));
        WebActivity web = openWeb("https://www.web.example/h5/js_bridge");
        bridge(web, "openWallet", "{}");
        expect(LoginActivity.class, null);

        register("secret1");
        for (Object[] a : ACTIONS) {
            JSONObject data = new JSONObject();
            // Actions with no parameter get an empty object; for openAllProject and openAllMedia
            // nothing is sent, yet expect still looks for "10" or "20", so that value must come
            // from the action itself.
            if (a[1] != null) {
                data.put((String) a[1], a[2]);
            }
            bridge(web, (String) a[0], data.toJSONString());
            expect((Class<?>) a[3], (String) a[2]);
        }
        // need_user_info hands the session to a page on the app's own web host only.
        String own = "https://" + StandInServer.start().host() + "/h5/invite";
        bridge(web, "openWindow", "{\"url\":\"" + own + "\",\"need_user_info\":true}");
        // Only on the own host is a header query appended to the URL.
        assertTrue(expect(WebActivity.class, null).getStringExtra(WebActivity.INTENT_URL).startsWith(own + "?header="));
        bridge(web, "openWindow", "{\"url\":\"https://www.web.example/h5/rule\",\"need_user_info\":true}");
        // On another host the URL must pass through unchanged, with no header.
        assertEquals("https://www.web.example/h5/rule", expect(WebActivity.class, null).getStringExtra(WebActivity.INTENT_URL));
        assertFalse(web.isFinishing());
        // closeWindow must finish the page; it was checked as not finishing just before.
        bridge(web, "closeWindow", null);
        assertTrue(web.isFinishing());
    }

    /**
     * A pivochain link opens the screen its action names (member screens ask a guest to log
     * in); another scheme or host opens nothing. A site link in a post's text opens what it
     * names.
     */
    @Test
    public void linksOpenTheScreenTheirActionNames() {
        assertNull(await(cb -> AccountManager.getInstance().guestRegister(cb)));
        Activity from = openWeb("https://www.web.example/h5/rule");
        OpenActivityUtils.handleUri(from, Uri.parse("pivochain://ixrizo.io?action=openAirDrop"), true);
        expect(LoginActivity.class, null);

        register("secret1");
        for (Object[] a : ACTIONS) {
            // Parameters are percent-encoded, e.g. the word or the https URL, and expect still
            // finds the decoded value in the extras.
            String link = "pivochain://ixrizo.io?action=" + a[0] + (a[1] == null ? "" : "&" + a[1] + "=" + Uri.encode((String) a[2]));
            OpenActivityUtils.handleUri(from, Uri.parse(link), true);
            expect((Class<?>) a[3], (String) a[2]);
        }
        OpenActivityUtils.handleUri(from, Uri.parse("pivochain://other.example?action=openPost&pid=" + SEED_POST), true);
        OpenActivityUtils.handleUri(from, Uri.parse("https://ixrizo.io?action=openPost&pid=" + SEED_POST), true);
        // Neither link, with another host or another scheme, may ask for a screen.
        assertNull(Screens.nextStarted());

        PostJson post = createPost("看看这帖 https://www.community-site.example/web/postDetail/" + SEED_POST + " 很有用");
        Activity detail = openPost(post.pid);
        // findText matches by prefix, so the opening words find the whole post text that holds the
        // link.
        TextView text = findText(detail.getWindow().getDecorView(), "看看这帖");
        Spanned spanned = (Spanned) text.getText();
        // Links in the post text are rendered as the app's URLSpan; the only one here is the site
        // link.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
        links[0].onClick(text);
        expect(PostDetailActivity.class, SEED_POST);
    }

    /** A site link whose action has no screen in the app opens as a web page. */
    @Test
    public void siteLinkWithAnotherActionOpensAsAWebPage() {
        Activity from = openWeb("https://www.web.example/h5/rule");
        String link = "https://www.community-site.example/web/rank/7";
        // The span needs only the link and a context; any TextView serves as the clicked view.
        new URLSpan(link, from).onClick(new TextView(from));
        expect(WebActivity.class, link);
    }

    /** A push custom message becomes a notification (unless notifications are off); tapping it opens Main, which opens the item. */
    @Test
    public void pushMessageBecomesANotificationThatOpensTheItem() throws Exception {
        register("secret1");
        // The welcome reward is received now, so no red packet opens over the post.
        call(HttpEngine.getInstance().create(RewardService.class).rewardReceive(new JSONObject()));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String extras = "{\"action\":\"openPost\",\"pid\":\"" + SEED_POST + "\",\"sound\":\"1\"}";
        // With notifications switched off in the preferences, the broadcast below must post
        // nothing.
        AppInstances.getCommonPreference().edit().putBoolean("key_has_notification", false).commit();
        app.sendBroadcast(push(extras, "关掉了"));
        Screens.settle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        AppInstances.getCommonPreference().edit().putBoolean("key_has_notification", true).commit();
        app.sendBroadcast(push(extras, "你关注的帖子有新回复"));
        Screens.settle();
        // Only one notification can exist, since the first push posted none.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("你关注的帖子有新回复", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent is what a tap on the notification does.
        n.contentIntent.send();
        Screens.settle();
        // The tap opens Main with the post id in its extras, and Main is then started to see what
        // it opens.
        Intent main = expect(MainActivity.class, SEED_POST);
        // key_is_guide_follow is set before Main starts; with it set, starting Main leads on to
        // the post detail.
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();
        Screens.start(main);
        expect(PostDetailActivity.class, SEED_POST);
    }

    /** Reporting a post offers the configured reasons and sends the chosen one, which the server keeps. */
    @Test
    public void reportingAPostSendsTheChosenReason() {
        register("secret1");
        PostJson post = createPost("被举报的帖子 " + System.nanoTime());
        // A second account reports, so the report's uid can be told apart from the author's.
        register("secret2");
        String reporter = AccountManager.getInstance().getId();
        Activity detail = openPost(post.pid);
        detail.findViewById(R.id.iv_option).performClick();
        Screens.settle();
        tap(detail, "举报");
        tap(detail, "垃圾广告");
        // The success message for a post report arrives as a ToastEvent.
        assertTrue(toasts.contains("举报成功"));
        JSONObject report = StandInServer.start().store().reports.stream()
                .filter(r -> post.pid.equals(r.getString("report_id"))).findFirst().get();
        assertEquals(reporter, report.getString("uid"));
        // report_type 2 is what a post report is sent with here; a user report in
        // MemberSearchJobsTest uses 4.
        assertEquals(2, report.getIntValue("report_type"));
        assertEquals("垃圾广告", report.getString("reason"));
    }

    /** A flash is reported from its share sheet, which stays up until the reason is chosen and sent. */
    @Test
    public void reportingAFlashFromItsShareSheetSendsTheChosenReason() {
        register("secret1");
        Activity detail = openPost(SEED_FLASH);
        detail.findViewById(R.id.iv_option).performClick();
        Screens.settle();
        // For a flash the option button asks for ShareActivity, and the report is made from that
        // sheet.
        Activity share = Screens.start(expect(ShareActivity.class, SEED_FLASH));
        tap(share, "举报");
        // The sheet must stay open after 举报, while the reasons are offered.
        assertFalse(share.isFinishing());
        tap(share, "垃圾广告");
        // Here success is a system toast, seen through ShadowToast, unlike the post report's
        // ToastEvent.
        assertTrue(ShadowToast.showedToast("举报成功"));
        assertTrue(StandInServer.start().store().reports.stream()
                .anyMatch(r -> SEED_FLASH.equals(r.getString("report_id")) && "垃圾广告".equals(r.getString("reason"))));
        // The sheet finishes only after the chosen reason was sent.
        assertTrue(share.isFinishing());
    }

    // ---- helpers ----

    private static PostJson createPost(String text) {
        // ptype 2 with an empty tids array and no images: the plain text post body the PostService
        // call expects here.
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("ptype", 2);
        body.put("tids", new JSONArray());
        return call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
    }

    private static Activity openPost(String pid) {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra(PostDetailActivity.INTENT_PID, pid));
    }

    private static WebActivity openWeb(String url) {
        // The typed Screens.start overload returns the WebActivity itself, so callers can reach
        // its views and handlers.
        return Screens.start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.INTENT_URL, url));
    }

    private static Intent push(String extras, String message) {
        // The intent carries the JPush received-message action with the app's category and
        // package, so only the app's own receiver gets it.
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "msg" + System.nanoTime());
    }

    /** The next screen the app asked for is this one, and one of its extras holds the text (if given). */
    private static Intent expect(Class<?> screen, String extra) {
        // Takes the next intent the app asked for; null means nothing was started.
        Intent next = Screens.nextStarted();
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (extra != null) {
            Bundle extras = next.getExtras();
            boolean found = false;
            for (String key : extras.keySet()) {
                // Each extra is serialized with fastjson and searched as text, so a String extra
                // or a field inside an object both match; e.g. "5b0b…" is found inside its quoted
                // JSON. Any one match is enough.
                found |= JSON.toJSONString(extras.get(key)).contains(extra);
            }
            assertTrue(screen.getSimpleName() + " without " + extra + ": " + extras, found);
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BridgeHandler> handlers(WebActivity web) {
        try {
            // mHandlers is private in BridgeWebView, so it is read by reflection from the
            // activity's webview.
            Field f = BridgeWebView.class.getDeclaredField("mHandlers");
            f.setAccessible(true);
            return (Map<String, BridgeHandler>) f.get(web.findViewById(R.id.webview));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Calls a registered handler as the bridge does for the page's callHandler; returns its answer. */
    private static String bridge(WebActivity web, String name, String data) {
        String[] answer = new String[1];
        // The one-slot array lets the lambda store the handler's answer.
        handlers(web).get(name).handler(data, d -> answer[0] = d);
        // Idling the main looper runs work the handler posted, so the answer or side effect exists
        // before returning; answer stays null when the handler never calls back.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** The properties of the last finished-share event the server got for this item. */
    private static JSONObject shareReport(String event, String key, String id) {
        // Keeps reports of this event whose properties hold this id; reduce keeps the last one,
        // and none at all fails the test.
        return StandInServer.start().store().dataReports.stream()
                .filter(r -> event.equals(r.getString("event")))
                .map(r -> r.getJSONObject("properties"))
                .filter(p -> id.equals(p.getString(key)))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError("no " + event + " for " + id));
    }

    private File newestFile(String dir) {
        File newest = null;
        for (File f : new File(dir).listFiles()) {
            // A file counts only if stamped no more than a second before the test began; among
            // later files the strictly newer one wins, so ties keep the first listed.
            if (f.lastModified() >= started - 1000 && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        assertNotNull("no picture written in " + dir, newest);
        return newest;
    }

    private static String readQr(File picture) throws Exception {
        // Decodes the whole picture with no hints, letting ZXing search for the code.
        return decodeQr(BitmapFactory.decodeFile(picture.getPath()), null);
    }

    /**
     * The QR code of a share card: the pixels under iv_code in the picture of the activity's
     * ll_root (the view it draws), read as a pure code. At 72dp, drawn from a 400px bitmap, some
     * codes are too soft for a search over the whole card.
     */
    private static String readCardQr(File picture, Activity share) throws Exception {
        // ll_root is declared on the share activity's own class, so it is looked up there by
        // reflection.
        Field f = share.getClass().getDeclaredField("ll_root");
        f.setAccessible(true);
        View card = (View) f.get(share);
        View code = card.findViewById(R.id.iv_code);
        int left = 0;
        int top = 0;
        // Adds each view's offset within its parent, less the parent's scroll, up to the card;
        // e.g. iv_code at left 24 inside a row at left 300 in an unscrolled card gives left 324.
        for (View v = code; v != card; v = (View) v.getParent()) {
            left += v.getLeft() - ((View) v.getParent()).getScrollX();
            top += v.getTop() - ((View) v.getParent()).getScrollY();
        }
        // The crop treats view offsets as picture pixels, as the card is saved at its drawn size.
        Bitmap b = BitmapFactory.decodeFile(picture.getPath());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE tells ZXing the crop holds only the code, so it skips the search that fails
        // on soft codes.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return decodeQr(Bitmap.createBitmap(b, left, top, code.getWidth(), code.getHeight()), hints);
    }

    private static String decodeQr(Bitmap b, Map<DecodeHintType, Object> hints) throws Exception {
        // getPixels fills rows of width pixels each, the layout RGBLuminanceSource expects.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        // decode throws when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }

    /** Clicks the shown item with this text (its clickable row), then lets the app run. */
    private static void tap(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen:\n" + Screens.dump(activity.getWindow().getDecorView()), v);
        // Climbs from the text to its first clickable ancestor, the row that handles the click.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Settling lets the click's work, such as network calls and started screens, finish before
        // the caller checks.
        Screens.settle();
    }

    private static TextView findText(View v, String text) {
        // Hidden views and everything under them are skipped, so only shown text can match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches by prefix, unlike PostScreens.textView, which needs the exact text; the first
        // match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
