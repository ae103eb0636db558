/*
 * Exercises MainActivity's follow tab and the group screens through HomeScreen's helpers. Each
 * test registers one or more accounts, and the last one registered is the current user. It makes
 * posts, follows and groups through the API, then opens MainActivity on a page and works the
 * indicator popup, rows and sheets. Results are checked in the server's Store and in the data the
 * lists hold. The feed choice is kept in the common preferences under key_group_tag_json, which
 * the switcher test reads and the logout test seeds.
 */
package io.ixrizo.community.ui.home;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static io.ixrizo.community.ui.home.HomeScreen.click;
import static io.ixrizo.community.ui.home.HomeScreen.data;
import static io.ixrizo.community.ui.home.HomeScreen.dialog;
import static io.ixrizo.community.ui.home.HomeScreen.find;
import static io.ixrizo.community.ui.home.HomeScreen.item;
import static io.ixrizo.community.ui.home.HomeScreen.list;
import static io.ixrizo.community.ui.home.HomeScreen.main;
import static io.ixrizo.community.ui.home.HomeScreen.page;
import static io.ixrizo.community.ui.home.HomeScreen.popup;
import static io.ixrizo.community.ui.home.HomeScreen.post;
import static io.ixrizo.community.ui.home.HomeScreen.row;
import static io.ixrizo.community.ui.home.HomeScreen.store;
import static io.ixrizo.community.ui.home.HomeScreen.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.follow.GroupAddMemberActivity;
import io.ixrizo.community.ui.follow.GroupDetailActivity;
import io.ixrizo.community.ui.follow.GroupTagSaveJson;
import io.ixrizo.community.ui.follow.MyGroupActivity;
import io.ixrizo.community.ui.my.SettingActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The follow feed with its people / topics / groups switcher, following a user into groups, and
 * managing the groups. A tall screen, so the recommendation panel shows all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FollowJobsTest {

    /**
     * Topic ids that posts are made under and that users join; the tests look for them in the
     * Store's tag maps and in the saved preference.
     */
    private static final String NEWBIE_TID = "5c1a00000000000000000005";
    private static final String WATCH_TID = "5c1a00000000000000000006";

    /**
     * The id of whoever is logged in now, which changes with each register.
     */
    private static String me() {
        return AccountManager.getInstance().getId();
    }

    /**
     * Returns the first group in the Store's groups map that the current user owns under that
     * name, or null when there is none.
     */
    private static Store.UserGroup group(String name) {
        for (Store.UserGroup g : store().groups.values()) {
            if (g.uid.equals(me()) && g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    private static Intent expect(Class<? extends Activity> screen) {
        Intent next = Screens.nextStarted();
        // Comparing against null when nothing was started makes a missing screen fail as an
        // assertion naming the expected class.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Types a name into the sheet's et_name and confirms with tv_ok; both the new-group and the
     * rename dialogs use it.
     */
    private static void name(View sheet, String name) {
        ((EditText) sheet.findViewById(R.id.et_name)).setText(name);
        click(sheet.findViewById(R.id.tv_ok));
    }

    /** With nothing followed the feed recommends people; on 我的标签 it recommends topics, and after joining one and 确定 its posts show. */
    @Test
    public void emptyFollowFeedRecommendsThenShowsTheJoinedTopic() {
        register("secret1");
        // The first account makes the post under NEWBIE_TID; the second account, which runs the
        // rest, follows nothing yet.
        PostJson newbie = post(unique("入门心得"), NEWBIE_TID);
        register("secret2");
        MainActivity main = main(0);
        View follow = page(main, 0);
        find(follow, "你还没有关注任何人");

        // The indicator's current label is clicked to open the popup; the choice then becomes the
        // label, as the check with 加入的标签 shows at the end.
        click(main.findViewById(R.id.indicator), "关注的人");
        click(popup(), "我的标签");
        View topics = follow.findViewById(R.id.empty_refreshlayout);
        // Following the topic from its recommendation row adds its id to the user's tags in the
        // Store at once, before tv_ok is pressed.
        click(item(find(topics, "新手入门")).findViewById(R.id.tv_follow));
        assertTrue(store().users.get(me()).tags.containsKey(NEWBIE_TID));
        click(follow.findViewById(R.id.tv_ok));

        assertFalse(follow.findViewById(R.id.ll_empty_follow).isShown());
        // Only the one topic is joined, so the feed's first post is the one made under it.
        assertEquals(newbie.pid, HomeScreen.<PostJson>data(list(follow)).get(0).pid);
        find(main.findViewById(R.id.indicator), "加入的标签");
    }

    /** The switcher narrows the feed to a group (its header named) or to one joined topic, and remembers it. */
    @Test
    public void switcherShowsAGroupOrOneTopic() {
        register("secret1");
        String friend = me();
        PostJson friendPost = post(unique("朋友的帖子"));
        register("secret2");
        PostJson topicPost = post(unique("行业观察的帖子"), WATCH_TID);
        register("secret3");
        FollowApi api = new FollowApi();
        // The third account follows the first user and joins WATCH_TID. It then makes the group 密友
        // and puts the first user in it through an update whose other arguments are null.
        call(api.follow(false, true, friend));
        call(api.follow(false, false, WATCH_TID));
        UserGroupItemJson group = call(api.followCreateUserGroup("密友")).user_group;
        JSONArray uids = new JSONArray();
        uids.add(friend);
        call(api.followUpdateUserGroup(group.user_group_id, null, uids, null));

        MainActivity main = main(0);
        View follow = page(main, 0);
        View indicator = main.findViewById(R.id.indicator);
        RecyclerView list = list(follow);
        // Unfiltered, the feed starts with the followed friend's post.
        assertEquals(friendPost.pid, HomeScreen.<PostJson>data(list).get(0).pid);

        click(indicator, "关注的人");
        // Choosing the group names it in the header, and every post then shown must be by the
        // friend.
        click(popup(), "密友");
        assertEquals("密友", ((TextView) follow.findViewById(R.id.tv_group_name)).getText().toString());
        for (PostJson p : HomeScreen.<PostJson>data(list)) {
            assertEquals(friend, p.user.uid);
        }

        // The indicator now reads 密友, so that label is the one that opens the popup again.
        click(indicator, "密友");
        click(popup(), "行业观察");
        assertEquals(topicPost.pid, HomeScreen.<PostJson>data(list).get(0).pid);
        assertEquals("行业观察", ((TextView) follow.findViewById(R.id.tv_group_name)).getText().toString());
        // The choice is saved in the common preferences as JSON that holds the topic id.
        assertTrue(AppInstances.getCommonPreference().getString("key_group_tag_json", "").contains(WATCH_TID));
    }

    /** A post of one topic that its author deleted leaves that topic's feed when opened; the other stays. */
    @Test
    public void deletedPostLeavesTheTopicFeed() {
        register("secret1");
        PostJson kept = post(unique("留下的帖子"), WATCH_TID);
        PostJson gone = post(unique("删掉的帖子"), WATCH_TID);
        register("secret2");
        call(new FollowApi().follow(false, false, WATCH_TID));
        MainActivity main = main(0);
        View follow = page(main, 0);
        click(main.findViewById(R.id.indicator), "关注的人");
        click(popup(), "行业观察");
        RecyclerView list = list(follow);

        // The post is marked deleted in the Store after the list has loaded, so its row is still
        // there to open. The visit to the detail is what must drop it from the feed.
        store().posts.get(gone.pid).deleted = true;
        click(row(list, gone.pid));
        Screens.start(expect(PostDetailActivity.class));
        // Settling after the detail starts lets the feed update before its data is read.
        Screens.settle();
        List<String> shown = new ArrayList<>();
        for (PostJson p : HomeScreen.<PostJson>data(list)) {
            shown.add(p.pid);
        }
        assertFalse(shown.contains(gone.pid));
        assertTrue(shown.contains(kept.pid));
    }

    /** A group remembered from an earlier run heads the switcher until the user logs out, which puts back 关注的人. */
    @Test
    public void loggingOutResetsARememberedGroup() {
        register("secret1");
        UserGroupItemJson group = call(new FollowApi().followCreateUserGroup("密友")).user_group;
        // Seeds the remembered choice before MainActivity opens: a GroupTagSaveJson built from 2,
        // the new group and null.
        AppInstances.getCommonPreference().edit()
                .putString("key_group_tag_json", JSON.toJSONString(new GroupTagSaveJson(2, group, null))).commit();
        View indicator = main(0).findViewById(R.id.indicator);
        find(indicator, "密友");

        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // Logging out goes through the confirm dialog. The indicator view found before logout is
        // checked again afterwards, so its label must change in place.
        click(settings.findViewById(R.id.ll_logout));
        click(dialog().findViewById(R.id.dialog_confirm));
        assertTrue(AccountManager.getInstance().getAccount().isGuest());
        find(indicator, "关注的人");
    }

    /** Following a post's author offers the groups sheet; a group made there gets the author. */
    @Test
    public void followingAnAuthorPutsThemInANewGroup() {
        register("secret1");
        String author = me();
        PostJson p = post(unique("值得关注的人"));
        register("secret2");
        // Page 5 of MainActivity is opened, and the author's post is found there by its pid.
        MainActivity main = main(5);
        RecyclerView list = list(page(main, 5));

        // The row's follow button records the follow in the Store and opens the group chooser.
        click(row(list, p.pid).findViewById(R.id.tv_left_follow));
        assertTrue(store().users.get(me()).following.containsKey(author));
        Dialog choose = ShadowDialog.getLatestDialog();
        // + 新建分组 opens a naming dialog above the chooser. After the name is given, the chooser's
        // own confirm puts the author into 同行.
        click(choose.getWindow().getDecorView(), "+ 新建分组");
        name(dialog(), "同行");
        click(choose.findViewById(R.id.tv_new_group_confirm));

        assertEquals(Collections.singletonList(author), group("同行").members);
    }

    /** 我的分组 makes a group and opens it; a followed user is added, the group renamed, then deleted. */
    @Test
    public void myGroupIsMadeFilledRenamedAndDeleted() {
        register("secret1");
        String friend = me();
        // The first account's nick is the text the add-member screen shows for it.
        String nick = store().users.get(friend).nick;
        register("secret2");
        call(new FollowApi().follow(false, true, friend));

        Activity groups = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyGroupActivity.class));
        // tv_option on 我的分组 asks for a name. Confirming makes the group and asks for its detail,
        // whose intent is kept to reopen the detail later.
        click(groups.findViewById(R.id.tv_option));
        name(dialog(), "同学");
        Intent detailIntent = expect(GroupDetailActivity.class);
        Store.UserGroup g = group("同学");
        assertNotNull(g);

        Activity detail = Screens.start(detailIntent);
        click(detail.findViewById(R.id.tv_option));
        Activity add = Screens.start(expect(GroupAddMemberActivity.class));
        TextView addButton = item(find(add.getWindow().getDecorView(), nick)).findViewById(R.id.tv_follow);
        click(addButton);
        assertEquals("已添加", addButton.getText().toString());
        // g is the object held in the Store's groups map, so it shows the members and name the
        // screens set.
        assertEquals(Collections.singletonList(friend), g.members);

        // The detail is started afresh from the saved intent, so it lists the added member.
        detail = Screens.start(detailIntent);
        find(detail.getWindow().getDecorView(), nick);
        click(detail.findViewById(R.id.ll_group_name));
        name(dialog(), "老同学");
        assertEquals("老同学", g.name);
        assertEquals("老同学", ((TextView) detail.findViewById(R.id.tv_group_name)).getText().toString());

        groups = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyGroupActivity.class));
        // Only the one group exists, so the tv_group_delete found on the screen belongs to it.
        List<UserGroupItemJson> shown = data(list(groups.getWindow().getDecorView()));
        assertEquals(1, shown.size());
        click(groups.findViewById(R.id.tv_group_delete));
        click(dialog(), "确定");
        assertFalse(store().groups.containsKey(g.id));
    }
}
