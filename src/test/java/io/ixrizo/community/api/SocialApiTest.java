package io.ixrizo.community.api;

import static io.ixrizo.community.Accounts.await;
import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.error;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.ConfigManager;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.api.comment.CommentService;
import io.ixrizo.community.api.config.BaseApi;
import io.ixrizo.community.api.discover.DiscoverApi;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.my.MyApi;
import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.api.search.SearchService;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.network.AuthRefreshEvent;
import io.ixrizo.community.network.exception.ClientErrorException;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.utils.AppInstances;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account and social endpoints of the stand-in server, reached through the app's own
 * AccountManager and api classes on the network layer AppController sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

    private final List<AuthRefreshEvent> authEvents = new ArrayList<>();

    @Subscribe
    public void onAuthRefresh(AuthRefreshEvent event) {
        authEvents.add(event);
    }

    private static int code(Throwable e) {
        return ((ClientErrorException) e).errCode();
    }

    private static PostJson createPost(String text) {
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("ptype", 2);
        body.put("tids", new JSONArray());
        body.put("is_org", false);
        return call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
    }

    @Test
    public void guestRegistersLogsOutAndLogsBackIn() {
        AccountManager accounts = AccountManager.getInstance();
        String phone = register("secret1");
        String uid = accounts.getId();
        String token = accounts.getToken();
        assertFalse(accounts.getAccount().isGuest());
        assertNotNull(token);

        assertNull(await(cb -> accounts.logout(cb)));
        assertTrue(accounts.getAccount().isGuest());
        assertNotEquals(uid, accounts.getId());

        assertNotNull(await(cb -> accounts.login(phone, "wrong", "86", cb)));
        assertTrue(accounts.getAccount().isGuest());
        assertNull(await(cb -> accounts.login(phone, "secret1", "86", cb)));
        assertEquals(uid, accounts.getId());
        assertNotEquals(token, accounts.getToken());
    }

    @Test
    public void expiredSessionIsRefusedWithMinus11AndAsksForAuth() {
        register("secret1");
        StandInServer.start().store().expire(AccountManager.getInstance().getToken());
        EventBus.getDefault().register(this);
        try {
            assertEquals(-11, code(error(new FollowApi().followTags())));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, authEvents.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void postIsCreatedListedLikedCommentedAndDeleted() {
        String authorPhone = register("secret1");
        String author = AccountManager.getInstance().getId();
        PostJson post = createPost("第一帖");
        assertEquals(post.pid, call(new PostApi().userPostQuery(author, null)).posts.get(0).pid);

        register("secret2");
        String liker = AccountManager.getInstance().getId();
        call(new PostApi().postLike(post.pid, author, 1));
        JSONObject comment = new JSONObject();
        comment.put("pid", post.pid);
        comment.put("p_uid", author);
        comment.put("text", "说得好");
        CommentJson created = call(HttpEngine.getInstance().create(CommentService.class).commentCreate(comment));
        PostJson read = call(new PostApi().postDetail(post.pid)).post;
        assertTrue(read.liked);
        assertEquals(1, read.likes);
        assertEquals(1, read.cmts);
        assertEquals(created.cid, call(new CommentApi().postComment(post.pid, "")).list.get(0).cid);

        assertEquals(-2011, code(error(new PostApi().postDelete(post.pid))));

        assertNull(await(cb -> AccountManager.getInstance().login(authorPhone, "secret1", "86", cb)));
        assertEquals(1, call(new BaseApi().badgeMe()).new_likes_to_me);
        assertEquals(liker, call(new MyApi().likeMsg(null)).list.get(0).user.uid);
        call(new PostApi().postDelete(post.pid));
    }

    @Test
    public void followedUserIsInTheFollowListAndGroups() {
        register("secret1");
        String followed = AccountManager.getInstance().getId();
        register("secret2");
        call(new FollowApi().follow(false, true, followed));
        List<MemberJson> follows = call(new FollowApi().myFollowsData(null)).list;
        assertEquals(followed, follows.get(0).uid);

        String group = call(new FollowApi().followCreateUserGroup("币圈")).user_group.user_group_id;
        JSONArray add = new JSONArray();
        add.add(followed);
        call(new FollowApi().followUpdateUserGroup(group, "币圈", add, new JSONArray()));
        UserGroupItemJson detail = call(new FollowApi().followUserGroupDetail(group)).user_group;
        assertEquals(followed, detail.members.get(0).uid);
        assertEquals(-2101, code(error(new FollowApi().followUserGroupDetail("nope"))));
    }

    @Test
    public void searchFindsACreatedPostAndAMissingPostIsMinus2009() {
        register("secret1");
        PostJson post = createPost("独一无二的关键词 zq" + System.nanoTime());
        JSONObject query = new JSONObject();
        query.put("word", "独一无二的关键词");
        query.put("ptypes", ServerHelper.getPostType());
        List<PostJson> found = call(HttpEngine.getInstance().create(SearchService.class).searchAll(query)).posts;
        assertTrue(found.stream().anyMatch(p -> p.pid.equals(post.pid)));

        call(new PostApi().postDelete(post.pid));
        assertEquals(-2009, code(error(new PostApi().postDetail(post.pid))));
    }

    @Test
    public void configIsStoredAndOtherReadOnlyGroupsAnswer() throws Exception {
        register("secret1");
        AppInstances.getCommonPreference().edit().remove("key_report_post").commit();
        ConfigManager.instance().fetch();
        for (int i = 0; i < 500 && AppInstances.getCommonPreference().getString("key_report_post", null) == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(AppInstances.getCommonPreference().getString("key_report_post", null));
        assertEquals("[\"" + StandInServer.start().host() + "\"]",
                AppInstances.getCommonPreference().getString("key_domain_api", null));

        assertNotNull(call(new DiscoverApi().discoverAll()).hot_games_list);
        assertNotNull(call(new RecommendApi().recommend()).posts);
    }
}
