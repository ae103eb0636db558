/*
 * Checks reading a post and acting on it through PostDetailActivity and the screens it leads to,
 * under Robolectric. Content is made through the app's api and service classes as one account. In
 * most tests a second register follows, so the screens are seen from a reader's side. Results are
 * checked in the dumped text of screens, in toasts and in the StandInServer store. detail starts
 * the post screen from a pid, and comment sends a comment body, as a reply when an org_cid is
 * given.
 */
package io.ixrizo.community.ui.post;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static io.ixrizo.community.ui.post.PostScreens.click;
import static io.ixrizo.community.ui.post.PostScreens.lastPost;
import static io.ixrizo.community.ui.post.PostScreens.lastToast;
import static io.ixrizo.community.ui.post.PostScreens.next;
import static io.ixrizo.community.ui.post.PostScreens.post;
import static io.ixrizo.community.ui.post.PostScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.home.HomeScreen;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.FlashBBActivity;
import io.ixrizo.community.ui.member.LikesUserActivity;
import io.ixrizo.community.ui.post.comment.CommentDetailActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.widget.dialog.CommentShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading a post and what hangs off it through the real screens, with posts and
 * comments made by other users through the app's api classes.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * The application context used to build the intents for the screens started directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void listen() {
        PostScreens.listen();
    }

    /** A post reads with its comments; a deleted one reads 帖子已删除. */
    @Test
    public void postReadsWithItsComments() {
        register("secret1");
        String text = "读帖" + System.nanoTime();
        PostJson post = post(text, null);
        register("secret2");
        // The comment comes from the second account, so the post shows a reader's comment.
        comment(post, "沙发" + text, null);
        // Dumps the text of the whole window; the dump is the message shown if an assertion fails.
        String screen = Screens.dump(detail(post.pid).getWindow().getDecorView());
        assertTrue(screen, screen.contains(text));
        assertTrue(screen, screen.contains("沙发" + text));

        PostJson gone = post("将删除", null);
        // Deleted through PostApi, then opened again by its pid.
        call(new PostApi().postDelete(gone.pid));
        assertTrue(Screens.dump(detail(gone.pid).getWindow().getDecorView()).contains("帖子已删除"));
    }

    /** Comments sent from a post opened on the 推荐 feed count once each, there and on its row. */
    @Test
    public void commentIsSentFromThePost() {
        register("secret1");
        PostJson post = post("求评论", null);
        // The first account's own comment, so the post starts with one comment; with the two sent
        // from the screen, that makes 1 + 2 = 3.
        comment(post, "沙发", null);
        register("secret2");
        // HomeScreen helpers open the main screen and the feed list named in the method's comment;
        // the post's row is found by its pid.
        RecyclerView feed = HomeScreen.list(HomeScreen.page(HomeScreen.main(1), 1));
        click(HomeScreen.row(feed, post.pid));
        Activity detail = next();
        for (int i = 0; i < 2; i++) {
            // The index and nanoTime make each text unique, so the list check finds the comment
            // just sent.
            String text = "我来评论" + i + System.nanoTime();
            ((EditText) detail.findViewById(R.id.et_comment)).setText(text);
            click(detail.findViewById(R.id.tv_send));
            assertEquals("发送成功", lastToast());
            assertTrue(Screens.dump(detail.findViewById(R.id.recyclerview)).contains(text));
        }
        // The server holds 3 comments, the one made before and the two sent, fetched by
        // postComment with an empty second argument.
        assertEquals(3, call(new CommentApi().postComment(post.pid, "")).list.size());
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_comment_count)).getText().toString());
        // After the detail screen closes and settles, the feed row's tv_comment must also read 3,
        // not a count with a comment added twice.
        detail.finish();
        Screens.settle();
        TextView count = HomeScreen.row(feed, post.pid).findViewById(R.id.tv_comment);
        assertEquals("3", count.getText().toString());
    }

    /**
     * A thread opened from the post, where 作者 marks no reply of another; like, report, share
     * and answer another's comment; delete one's own reply.
     */
    @Test
    public void commentThreadActions() {
        register("secret1");
        // A nanoTime suffix makes this test's comment texts unique among everything in the store.
        String tag = String.valueOf(System.nanoTime());
        PostJson post = post("楼" + tag, null);
        CommentJson top = comment(post, "主评论" + tag, null);
        register("secret2");
        // Passing the top comment's cid makes this the second account's reply to it.
        CommentJson mine = comment(post, "我的回复" + tag, top.cid);
        RecyclerView comments = detail(post.pid).findViewById(R.id.recyclerview);
        // The top comment, by the post's author, is marked 作者 in the post's list; in the thread,
        // the reply by the second account is not.
        assertTrue(Screens.dump(row(comments, "主评论" + tag)).contains("\"作者\""));
        click(row(comments, "主评论" + tag).findViewById(R.id.ll_ori_comment));
        Activity thread = next();
        assertTrue(thread instanceof CommentDetailActivity);
        RecyclerView list = ((BHRefreshLayout) thread.findViewById(R.id.refreshlayout)).getRecyclerView();
        assertFalse(Screens.dump(row(list, "我的回复" + tag)).contains("\"作者\""));
        Store store = StandInServer.start().store();

        click(row(list, "主评论" + tag).findViewById(R.id.iv_like));
        // Likes are keyed by user id, so the current account's id must appear in the top comment's
        // likes.
        assertTrue(store.comments.get(top.cid).likes.containsKey(AccountManager.getInstance().getId()));
        // A long press opens bottom_sheet. Reporting as 垃圾广告 stores a report, checked as the
        // store's last one, with report_id equal to the top cid and report_type 3.
        row(list, "主评论" + tag).performLongClick();
        Screens.settle();
        click(thread.findViewById(R.id.bottom_sheet), "举报");
        click(thread.findViewById(R.id.bottom_report_sheet), "垃圾广告");
        JSONObject report = store.reports.get(store.reports.size() - 1);
        assertEquals(top.cid, report.getString("report_id"));
        assertEquals(3, report.getIntValue("report_type"));
        // A second long press opens the sheet again for sharing.
        row(list, "主评论" + tag).performLongClick();
        Screens.settle();
        click(thread.findViewById(R.id.bottom_sheet), "分享");
        Activity card = next();
        assertTrue(card instanceof CommentShareActivity);
        assertTrue(Screens.dump(card.getWindow().getDecorView()).contains("主评论" + tag));
        // Saving must draw the code image. This toast is read from ShadowToast, not from
        // lastToast.
        click(card.getWindow().getDecorView(), "保存图片");
        assertNotNull(((ImageView) card.findViewById(R.id.iv_code)).getDrawable());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A tap on one's own reply opens the sheet with 删除, and the confirm dialog's own 删除 button
        // completes the deletion.
        click(row(list, "我的回复" + tag));
        click(thread.findViewById(R.id.bottom_sheet), "删除");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // The comment is only flagged as deleted in the store, and its row disappears from the
        // thread.
        assertTrue(store.comments.get(mine.cid).deleted);
        assertFalse(Screens.dump(list).contains("我的回复" + tag));

        // The test then expects the sent text's orgCid to be the top comment's cid.
        click(row(list, "主评论" + tag));
        ((EditText) thread.findViewById(R.id.et_comment)).setText("再答" + tag);
        click(thread.findViewById(R.id.tv_send));
        assertEquals("发送成功", lastToast());
        // Scans every stored comment and keeps the last one whose text matches. If none matches,
        // answer stays null and the next line fails with a NullPointerException.
        Store.Comment answer = null;
        for (Store.Comment c : store.comments.values()) {
            answer = ("再答" + tag).equals(c.text) ? c : answer;
        }
        assertEquals(top.cid, answer.orgCid);
    }

    /** A post is reposted from its detail sheet, with the text also left as a comment. */
    @Test
    public void repostFromTheDetailSheet() {
        register("secret1");
        PostJson post = post("值得转发", null);
        register("secret2");
        Activity detail = detail(post.pid);
        click(detail.findViewById(R.id.iv_option));
        click(detail.findViewById(R.id.bottom_sheet), "转发");
        Activity retweet = next();
        assertTrue(Screens.dump(retweet.getWindow().getDecorView()).contains("值得转发"));
        String text = "转发语" + System.nanoTime();
        ((EditText) retweet.findViewById(R.id.et_content)).setText(text);
        // ll_comment also leaves the repost text as a comment. The first comment that postComment
        // returns on the original must equal that text.
        click(retweet.findViewById(R.id.ll_comment));
        click(retweet.findViewById(R.id.tv_option));
        assertEquals("发帖成功", lastToast());
        Store.Post repost = lastPost();
        // Type 10 with repostOf set to the original's pid.
        assertEquals(10, repost.type);
        assertEquals(post.pid, repost.repostOf);
        assertEquals(text, call(new CommentApi().postComment(post.pid, ""))
                .list.get(0).text);
    }

    /** A second tap on 发送 while the repost is on its way makes no second repost. */
    @Test
    public void aDoubleTapRepostsOnce() {
        register("secret1");
        PostJson post = post("转发一次", null);
        register("secret2");
        // Starts RetweetActivity directly, with the post as its "post" extra.
        Activity retweet = Screens.start(new Intent(app, RetweetActivity.class).putExtra("post", post));
        ((EditText) retweet.findViewById(R.id.et_content)).setText("只转一次");
        // The first tap is not settled; idling the main looper runs only the queued main-thread
        // work before the second tap.
        retweet.findViewById(R.id.tv_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(retweet.findViewById(R.id.tv_option));
        Store store = StandInServer.start().store();
        // Counts while holding the store's monitor, so the count sees a whole posts map if writes
        // to it take the same lock.
        synchronized (store) {
            assertEquals(1, store.posts.values().stream().filter(p -> post.pid.equals(p.repostOf)).count());
        }
    }

    /** Who liked a post, and who voted bull on a flash, from the detail's avatar rows. */
    @Test
    public void likersAndFlashVoters() {
        register("secret1");
        PostJson post = post("点赞我", null);
        register("secret2");
        // The nick of the second account, which likes the post and votes on the flash.
        String nick = StandInServer.start().store().users.get(AccountManager.getInstance().getId()).nick;
        call(new PostApi().postLike(post.pid, post.user.uid, 1));
        click(detail(post.pid).findViewById(R.id.ll_count));
        Activity likers = next();
        assertTrue(likers instanceof LikesUserActivity);
        assertTrue(Screens.dump(likers.getWindow().getDecorView()).contains(nick));

        // Takes the first flash that postFlash(null) returns, votes 1 on it, and expects its
        // detail's ll_count to open FlashBBActivity.
        String flash = call(new PostApi().postFlash(null)).list.get(0).pid;
        call(new PostApi().postFlashPress(flash, 1));
        click(detail(flash).findViewById(R.id.ll_count));
        Activity voters = next();
        assertTrue(voters instanceof FlashBBActivity);
        assertTrue(Screens.dump(voters.getWindow().getDecorView()).contains(nick));
    }

    /** Tapping a post's image opens the viewer, which draws it; paging moves the counter. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerPagesThroughAPostsImages() throws Exception {
        // This test's NATIVE graphics mode gives the saved screenshot real pixels, so its centre
        // pixel can be checked as red.
        register("secret1");
        JSONArray imgs = new JSONArray();
        // Uploads red then blue, each named by the colour's hex, so the viewer opens on red, shown
        // as 1/2.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            imgs.add(PostScreens.upload(Integer.toHexString(color) + ".png", color));
        }
        PostJson post = post("两张图", imgs);
        View images = detail(post.pid).findViewById(R.id.postImages);
        long t = SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later, both at (5, 5) near the top-left corner of the images
        // view.
        images.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.settle();
        Activity viewer = next();
        assertTrue(viewer instanceof MediaBrowseActivity);
        assertTrue(Screens.dump(viewer.getWindow().getDecorView()).contains("\"1/2\""));
        // Saves the viewer as a PNG and decodes it again to read the centre pixel.
        Bitmap shot = BitmapFactory.decodeFile(Screens.savePng(viewer, "image-viewer").getPath());
        assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.settle();
        assertTrue(Screens.dump(viewer.getWindow().getDecorView()).contains("\"2/2\""));
    }

    /** A tap in the gap between two of a post's images opens no image. */
    @Test
    public void tapBetweenAPostsImagesOpensNoImage() {
        register("secret1");
        JSONArray imgs = new JSONArray();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            imgs.add(PostScreens.upload(Integer.toHexString(color) + ".png", color));
        }
        View images = detail(post("两张图", imgs).pid).findViewById(R.id.postImages);
        // A third of the width lies past the first cell, inside the gap before the second.
        float x = images.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        images.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        Screens.settle();
        // A null from nextStarted means the tap started no screen.
        assertNull(Screens.nextStarted());
    }

    /** PostDetailActivity as its open(context, pid, false) starts it. */
    private Activity detail(String pid) {
        // Each call starts and returns a new screen, so a test may open several detail screens in
        // turn.
        return Screens.start(new Intent(app, PostDetailActivity.class).putExtra(PostDetailActivity.INTENT_PID, pid));
    }

    /**
     * Sends a comment on the post through CommentService as the current account. org_cid is put
     * only when it is not null, so a null orgCid sends no reply target.
     */
    private static CommentJson comment(PostJson post, String text, String orgCid) {
        JSONObject body = new JSONObject();
        body.put("pid", post.pid);
        body.put("p_uid", post.user.uid);
        body.put("text", text);
        if (orgCid != null) {
            body.put("org_cid", orgCid);
        }
        return call(HttpEngine.getInstance().create(CommentService.class).commentCreate(body));
    }
}
