package io.ixrizo.community.ui.home;

import static io.ixrizo.community.Accounts.await;
import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static io.ixrizo.community.ui.home.HomeScreen.click;
import static io.ixrizo.community.ui.home.HomeScreen.data;
import static io.ixrizo.community.ui.home.HomeScreen.find;
import static io.ixrizo.community.ui.home.HomeScreen.list;
import static io.ixrizo.community.ui.home.HomeScreen.main;
import static io.ixrizo.community.ui.home.HomeScreen.page;
import static io.ixrizo.community.ui.home.HomeScreen.post;
import static io.ixrizo.community.ui.home.HomeScreen.row;
import static io.ixrizo.community.ui.home.HomeScreen.store;
import static io.ixrizo.community.ui.home.HomeScreen.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.guide.GuideFollowActivity;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.member.MemberDetailCommentFragment;
import io.ixrizo.community.ui.post.create.PostCreateImageActivity;
import io.ixrizo.community.ui.post.create.PostCreateTextActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.widget.dialog.ShareActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first-run guide, the home shell and its feeds (推荐, 快讯, 深度, 新鲜), and the actions on a
 * post row, through the main screen's home tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static Intent expect(Class<? extends Activity> screen) {
        // Takes the next intent that Screens recorded as started and compares class names. When
        // nothing was started, the comparison is against null and fails, so a returned intent is
        // never null.
        Intent next = Screens.nextStarted();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static String me() {
        // The signed-in account's id, which is the key of the store's users and of per-user maps
        // such as presses and likes.
        return AccountManager.getInstance().getId();
    }

    /** 立刻登录 opens login; five picks enable 开始使用, which follows them and opens the main screen. */
    @Test
    public void guideFollowsFivePicksAndOpensMain() {
        // The guide is opened on its own. Its login link only starts LoginActivity, and the same
        // guide activity then serves the follow steps below.
        Activity guide = Screens.start(new Intent(RuntimeEnvironment.getApplication(), GuideFollowActivity.class));
        click(guide.findViewById(R.id.tv_login));
        expect(LoginActivity.class);

        TextView start = guide.findViewById(R.id.tv_follow);
        // Collected once, before any click, because all() only finds views whose text currently
        // equals "+ 加入"; the list keeps the five views even if a click changes their text.
        List<TextView> joins = HomeScreen.all(guide.getWindow().getDecorView(), "+ 加入");
        assertEquals(5, joins.size());
        for (int i = 0; i < 4; i++) {
            click(joins.get(i));
        }
        // After four of the five picks the button counts them as 一键关注(4) and stays disabled. The
        // fifth pick switches it to 开始使用 and enables it.
        assertEquals("一键关注(4)", start.getText().toString());
        assertFalse(start.isEnabled());
        click(joins.get(4));
        assertEquals("开始使用", start.getText().toString());
        click(start);

        expect(MainActivity.class);
        // Following is checked on the server side: the new user's tags hold exactly the five
        // picks. The saved guide flag is the same key that HomeScreen.main writes to skip the
        // guide.
        assertEquals(5, store().users.get(me()).tags.size());
        assertTrue(AppInstances.getCommonPreference().getBoolean("key_is_guide_follow", false));
    }

    /** Search, page switch (remembered), guest → login on "+", the create sheet and the draft. */
    @Test
    public void homeShellOpensSearchPagesAndCreateEntries() {
        // A guest account comes first so that the create button sees a guest and sends to login;
        // await returns the callback's result, asserted null here.
        assertEquals(null, await(cb -> AccountManager.getInstance().guestRegister(cb)));
        MainActivity main = main(1);
        View screen = main.getWindow().getDecorView();
        click(main.findViewById(R.id.iv_create));
        expect(LoginActivity.class);

        // A real account is registered on the same open MainActivity, so the later create clicks
        // open the create sheet rather than login.
        register("secret1");
        click(main.findViewById(R.id.tv_search));
        expect(SearchActivity.class);
        // Tapping the 快讯 tab moves the pager to item 2, and the app saves that index as
        // key_home_index, the key that main(page) seeds to choose the starting page.
        click(screen, "快讯");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, AppInstances.getCommonPreference().getInt("key_home_index", -1));

        click(main.findViewById(R.id.iv_create));
        click(screen, "发布长文");
        expect(PostCreateTextActivity.class);

        // A saved draft under key_post_draft changes what the create button offers: a dialog with
        // 继续编辑, which opens PostCreateImageActivity with the exact draft JSON as its "draft"
        // extra.
        String draft = "{\"type\":2,\"text\":\"没写完的草稿\"}";
        AppInstances.getCommonPreference().edit().putString("key_post_draft", draft).commit();
        click(main.findViewById(R.id.iv_create));
        click(HomeScreen.dialog(), "继续编辑");
        assertEquals(draft, expect(PostCreateImageActivity.class).getStringExtra("draft"));
    }

    /** 推荐 shows the banner, posts (marked seen) and a card whose follow works; the banners open what they link. */
    @Test
    public void recommendedFeedShowsBannerPostsAndCard() {
        register("secret1");
        MainActivity main = main(1);
        RecyclerView list = list(page(main, 1));
        List<PostJson> posts = data(list);
        // One head view precedes the data, so adapter positions are data indices plus one. The
        // item at data index 3 must have type 1000, and the store must record as seen every listed
        // item but one.
        assertEquals(1, ((HeaderAdapter<?>) list.getAdapter()).getHeadViewCount());
        assertTrue(posts.size() > 3);
        assertEquals(1000, posts.get(3).type);
        assertEquals(posts.size() - 1, store().users.get(me()).seen.size());

        Set<String> opened = new HashSet<>();
        View banner = main.findViewById(R.id.banner);
        // Each visible banner cover is clicked in turn and the started class is kept. The set must
        // end as exactly post detail and tag detail, so covers may share a target, but none may
        // open any other screen.
        for (View cover : HomeScreen.byId(banner, R.id.wiv_cover)) {
            cover.performClick();
            Screens.settle();
            opened.add(Screens.nextStarted().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(PostDetailActivity.class.getName(),
                TagDetailActivity.class.getName())), opened);

        // Clicking "+ 关注" inside that row must make the server record exactly one followed user.
        click(find(row(list, ""), "+ 关注"));
        assertEquals(1, store().users.get(me()).following.size());
    }

    /** 利好 on a flash counts once and reaches the server; a second vote is refused. */
    @Test
    public void flashBullVoteCountsOnce() {
        register("secret1");
        MainActivity main = main(2);
        RecyclerView list = list(page(main, 2));
        PostJson flash = HomeScreen.<PostJson>data(list).get(0);
        // The counts are read before voting so the row's numbers can be compared. 利好 raises
        // tv_good_count by one (e.g. 7 to 8) and stores press 1 for me.
        int bulls = flash.bull_num;
        int bears = flash.bear_num;
        View row = row(list, flash.pid);
        click(row.findViewById(R.id.tv_good));
        assertEquals(String.valueOf(bulls + 1), ((TextView) row.findViewById(R.id.tv_good_count)).getText().toString());
        assertEquals(Integer.valueOf(1), store().post(flash.pid).presses.get(me()));

        // A bear vote after a bull vote changes nothing: the shown bear count stays as read, and
        // the stored press stays 1.
        click(row.findViewById(R.id.tv_bad));
        assertEquals(String.valueOf(bears), ((TextView) row.findViewById(R.id.tv_bad_count)).getText().toString());
        assertEquals(Integer.valueOf(1), store().post(flash.pid).presses.get(me()));
    }

    /** My own flash: 删除 (confirmed) from a long press on its row deletes it and drops the row; 删除 on its share sheet deletes too. */
    @Test
    public void ownFlashIsDeletedFromItsRowAndItsShareSheet() {
        register("secret1");
        PostJson byRow = post(unique("我的快讯"));
        PostJson bySheet = post(unique("我的快讯"));
        // Type 4 is set on the store's records, not on the returned PostJson objects, and before
        // main(2) loads the page, so the page's fetch gets both posts with that type.
        store().posts.get(byRow.pid).type = 4;
        store().posts.get(bySheet.pid).type = 4;
        MainActivity main = main(2);
        RecyclerView list = list(page(main, 2));
        // A long press opens a menu in the activity window. Its 删除 asks for confirmation in a
        // dialog, and that dialog's own 删除 button performs the delete.
        row(list, byRow.pid).performLongClick();
        Screens.settle();
        click(main.getWindow().getDecorView(), "删除");
        click(HomeScreen.dialog(), "删除");
        assertTrue(store().posts.get(byRow.pid).deleted);
        // Besides the server flag, the row must leave the adapter data: no remaining item may
        // carry the deleted pid.
        for (PostJson p : HomeScreen.<PostJson>data(list)) {
            assertFalse(byRow.pid.equals(p.pid));
        }

        // The share sheet gets this local PostJson, not the store record, so its type is set to 4
        // here as well.
        bySheet.type = 4;
        ShareActivity.open(main, bySheet, true);
        // open() only records a start; Screens.start launches the recorded intent so that the
        // sheet's buttons can be clicked.
        Activity sheet = Screens.start(Screens.nextStarted());
        click(sheet.getWindow().getDecorView(), "删除");
        assertTrue(store().posts.get(bySheet.pid).deleted);
        assertTrue(sheet.isFinishing());
    }

    /** 深度 lists the media accounts' posts under their pinned post; 媒体周榜 opens the ranking. */
    @Test
    public void depthFeedOpensTheWeeklyMediaRanking() {
        register("secret1");
        MainActivity main = main(3);
        View depth = page(main, 3);
        List<PostJson> posts = data(list(depth));
        assertFalse(posts.isEmpty());
        for (PostJson p : posts) {
            // Every post on page 3 comes from an account whose store showFlag is 20. The ranking
            // below is opened with that same 20 as its "type" extra.
            assertEquals(20, store().users.get(p.user.uid).showFlag);
        }
        // find fails with a dump of the page when the pinned label or the pinned post's title is
        // not shown.
        find(depth, "置顶");
        find(depth, "年度回顾：这一年区块链行业发生了什么");

        click(depth, "媒体周榜");
        Intent ranking = expect(AllProjectUserActivity.class);
        assertEquals(20, ranking.getIntExtra("type", 0));
        // The ranking intent is started too, and it must list both seeded media account names.
        View rankScreen = Screens.start(ranking).getWindow().getDecorView();
        find(rankScreen, "链闻速递");
        find(rankScreen, "深度研究社");
    }

    /** 新鲜 lists everyone's newest post first. */
    @Test
    public void freshFeedShowsTheNewestPostFirst() {
        register("secret1");
        PostJson mine = post(unique("新鲜的一帖"));
        MainActivity main = main(5);
        RecyclerView list = list(page(main, 5));
        // The post just created must be the first data item on page 5, and its row must show its
        // text.
        assertEquals(mine.pid, HomeScreen.<PostJson>data(list).get(0).pid);
        find(row(list, mine.pid), mine.text);
    }

    /** On a 推荐 row: like, 收藏, 举报 and 不感兴趣 reach the server. */
    @Test
    public void postRowActionsReachTheServer() {
        register("secret1");
        PostJson p = post(unique("可以操作的帖子"));
        // The post is made by one account and acted on by a second. me is read after the second
        // registration, so every check below uses the reader's uid.
        register("secret2");
        MainActivity main = main(1);
        View screen = main.getWindow().getDecorView();
        RecyclerView list = list(page(main, 1));
        Store.User me = store().users.get(me());

        click(row(list, p.pid).findViewById(R.id.iv_like));
        // Each action is checked in the store: likes on the post, then collections and disliked
        // posts on the user, then a report record.
        assertTrue(store().post(p.pid).likes.containsKey(me.uid));

        click(row(list, p.pid).findViewById(R.id.iv_option));
        click(screen, "收藏");
        assertTrue(me.collections.containsKey(p.pid));

        // The options menu is opened again before each action.
        click(row(list, p.pid).findViewById(R.id.iv_option));
        click(screen, "举报");
        click(screen, "垃圾广告");
        // The newest report is the last entry in store().reports; it must name the post and the
        // reason picked.
        JSONObject report = store().reports.get(store().reports.size() - 1);
        assertEquals(p.pid, report.getString("report_id"));
        assertEquals("垃圾广告", report.getString("reason"));

        click(row(list, p.pid).findViewById(R.id.iv_option));
        click(screen, "不感兴趣");
        assertTrue(me.dislikedPosts.contains(p.pid));
    }

    /** Choosing a poll option on a row records the vote and shows the count. */
    @Test
    public void pollRowRecordsTheVote() {
        register("secret1");
        // The poll is created through the post API directly, with ptype 20 and two options, since
        // HomeScreen.post only makes ptype 2 posts.
        JSONObject body = new JSONObject();
        body.put("ptype", 20);
        body.put("title", unique("选哪个"));
        body.put("text", "投票说明");
        body.put("options", JSONArray.parseArray("[\"选项甲\",\"选项乙\"]"));
        body.put("tids", new JSONArray());
        PostJson poll = call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
        register("secret2");
        MainActivity main = main(1);
        RecyclerView list = list(page(main, 1));

        // Voting for the second option stores the vote on option index 1 only, and the row then
        // shows the total "1 投票".
        click(row(list, poll.pid), "选项乙");
        assertTrue(store().post(poll.pid).options.get(1).likes.containsKey(me()));
        assertFalse(store().post(poll.pid).options.get(0).likes.containsKey(me()));
        find(row(list, poll.pid), "1 投票");
    }

    /** On one's own profile 置顶 pins a post, and 删除 (confirmed) deletes another and drops its row. */
    @Test
    public void ownPostIsPinnedAndDeletedFromTheProfile() {
        register("secret1");
        PostJson pinned = post(unique("要置顶的帖子"));
        PostJson gone = post(unique("要删除的帖子"));
        // The profile is opened on the signed-in user's own uid.
        Activity profile = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MemberDetailActivity.class)
                .putExtra(MemberDetailActivity.INTENT_UID, me()));
        View screen = profile.getWindow().getDecorView();
        // The list is searched for the one that shows the pinned post instead of being taken by
        // id, since the profile's view tree may hold more than one list.
        RecyclerView list = HomeScreen.listWith(screen, pinned.pid);

        click(row(list, pinned.pid).findViewById(R.id.iv_option));
        click(screen, "置顶");
        // Pinning is stored on the user as topPid.
        assertEquals(pinned.pid, store().users.get(me()).topPid);

        click(row(list, gone.pid).findViewById(R.id.iv_option));
        click(screen, "删除");
        click(HomeScreen.dialog(), "删除");
        assertTrue(store().posts.get(gone.pid).deleted);
        for (PostJson p : HomeScreen.<PostJson>data(list)) {
            assertFalse(gone.pid.equals(p.pid));
        }
    }

    /** On one's own profile, 删除 (confirmed) on the comments tab deletes my only comment and drops its row. */
    @Test
    public void ownCommentIsDeletedFromTheProfile() {
        register("secret1");
        PostJson post = post(unique("评论过的帖子"));
        JSONObject body = new JSONObject();
        body.put("pid", post.pid);
        body.put("p_uid", me());
        body.put("text", unique("要删除的评论"));
        CommentJson comment = call(HttpEngine.getInstance().create(CommentService.class).commentCreate(body));
        MemberDetailActivity profile = (MemberDetailActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                MemberDetailActivity.class).putExtra(MemberDetailActivity.INTENT_UID, me()));
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.settle();
        View screen = profile.getWindow().getDecorView();
        RecyclerView list = null;
        // Item 1 of the profile's pager is set and settled first; the comment fragment's list is
        // then taken from the fragment manager, because its view exists only once the pager has
        // created it.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberDetailCommentFragment) {
                list = list(f.getView());
            }
        }
        // The only comment must be the first data item.
        assertEquals(comment.cid, HomeScreen.<CommentJson>data(list).get(0).cid);

        // The comment is at data index 0 but at adapter position 1, that is, after one head view.
        // Scrolling there and settling lays out its holder before it is clicked.
        list.scrollToPosition(1);
        Screens.settle();
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_option));
        click(screen, "删除");
        click(HomeScreen.dialog(), "删除");
        // Deleting marks the store's comment as deleted and leaves the list data empty, since it
        // was the only comment.
        assertTrue(store().comments.get(comment.cid).deleted);
        assertTrue(HomeScreen.data(list).isEmpty());
    }
}
