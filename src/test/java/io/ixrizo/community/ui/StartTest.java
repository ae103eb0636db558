/*
 * Drives the app's start through Screens. A launch intent or a view link is started, and then
 * expect checks which screen the app asked for next before the test starts it by hand. The first
 * test launches from the package's launch intent with no account, so the launch has to produce a
 * guest. The second registers a member, creates a post over the API and opens that post by a link
 * sent to SplashActivity. Both tests depend on the shared AccountManager and common preferences,
 * so each sets them up before starting any screen.
 */
package io.ixrizo.community.ui;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.home.HomeFragment;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher screen registers a guest and goes to the main screen's home tab; a pivochain
 * link given to the launcher opens what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Takes the next intent the app asked to start and fails unless its component is the given
     * activity. The intent is returned so the caller can pass it to Screens.start.
     */
    private static Intent expect(Class<? extends Activity> screen) {
        Intent next = Screens.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launchRegistersAGuestAndShowsTheHomeTab() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.allowPermissions();
        // No account is registered first, so the launch itself must create the guest whose token
        // is checked below.
        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent main = expect(MainActivity.class);
        assertTrue(AccountManager.getInstance().getAccount().isGuest());
        assertFalse(AccountManager.getInstance().getToken().isEmpty());

        // GuideFollowActivity is expected only after MainActivity has been started and its home
        // tab shown.
        MainActivity activity = (MainActivity) Screens.start(main);
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeFragment && home.isVisible());
        expect(io.ixrizo.community.ui.guide.GuideFollowActivity.class);
    }

    @Test
    public void linkToAPostOpensThatPost() {
        register("secret1");
        JSONObject body = new JSONObject();
        body.put("text", "链接打开的帖子");
        body.put("ptype", 2);
        body.put("tids", new JSONArray());
        PostJson post = call(HttpEngine.getInstance().create(PostService.class).postCreate(body));
        // The welcome reward is received now, so no red packet opens over the post.
        call(HttpEngine.getInstance().create(RewardService.class).rewardReceive(new JSONObject()));
        // With the guide marked as done, the link leads from MainActivity straight to the post
        // detail, not to GuideFollowActivity as in the launch test.
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();

        Screens.allowPermissions();
        // The pid from the create call goes into the link's pid parameter, and setClass sends the
        // view intent to SplashActivity explicitly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pivochain://ixrizo.io?action=openPost&pid=" + post.pid))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Screens.start(link);
        Screens.start(expect(MainActivity.class));
        Activity detail = Screens.start(expect(PostDetailActivity.class));
        // The detail screen's view dump must hold the text the post was created with.
        assertTrue(Screens.dump(detail.getWindow().getDecorView()).contains("链接打开的帖子"));
    }
}
