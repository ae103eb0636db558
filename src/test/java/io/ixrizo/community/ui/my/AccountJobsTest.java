/*
 * Drives the app's account flows end to end under Robolectric: signing in with a picked region,
 * registering with an SMS code and invite code, resetting the password, changing the phone,
 * logging out, falling back to a guest on an expired session, real-name checks and profile edits.
 * Each test first puts the AccountManager singleton into the state it needs with direct calls made
 * synchronous by await. It then opens a screen through its static open method, starts the intent
 * that was launched, and types and clicks through it. Outcomes are checked on the views, the
 * toasts and posted events, and in the server-side store. Tests share the AccountManager singleton
 * and the common preferences, such as the captcha switch.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.Accounts;
import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.auth.FinishLoginEvent;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.auth.RegisterActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.my.event.RefreshProfileEvent;
import io.ixrizo.community.ui.my.real.RealNameCardActivity;
import io.ixrizo.community.ui.my.real.RealNameIdActivity;
import io.ixrizo.community.ui.my.real.RealNameStatusActivity;
import io.ixrizo.community.utils.AppInstances;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs through their screens (ui/auth, ui/my, ui/picker) against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own Steps and host.
     */
    private final Steps steps = new Steps();
    /**
     * Field initializers run in order, so steps must be declared above host or this line would
     * read null.
     */
    private final Activity host = steps.host;

    @After
    public void close() {
        // Runs after every test, whether it passed or failed.
        steps.close();
    }

    private static AccountManager accounts() {
        return AccountManager.getInstance();
    }

    private static String code(String phone) {
        // Codes are keyed by region and phone, and this helper fixes the region to 86; a phone
        // with no code sent for 86 makes get return null and this line throw.
        return store().codes.get("86:" + phone).code;
    }

    /** The code-sending path RegisterActivity takes: the captcha first (true) or the direct call. */
    private static void captcha(boolean on) {
        // commit writes synchronously, so the switch is in place before the next click on the send
        // button reads it.
        AppInstances.getCommonPreference().edit().putBoolean("key_geetest", on).commit();
    }

    /** The region picked in RegionPicker is used; a wrong password keeps the screen; the right one signs in. */
    @Test
    public void logInWithThePickedRegion() {
        String phone = Accounts.newPhone();
        // The user is set up directly in region 852 so the login screen has to use the picked
        // region to find it; await yields null for each call expected to succeed here.
        assertNull(await(cb -> accounts().guestRegister(cb)));
        assertNull(await(cb -> accounts().sendCode(phone, "852", cb)));
        // The code was sent for region 852, so the code helper, fixed to 86, would not find it.
        String code = store().codes.get("852:" + phone).code;
        assertNull(await(cb -> accounts().register(phone, "secret1", code, "", "852", cb)));
        String uid = accounts().getId();
        assertNull(await(cb -> accounts().logout(cb)));

        boolean[] resumed = new boolean[1];
        // The callback only sets the flag, which the final assertion uses to show the screen ran
        // it after a successful sign-in.
        LoginActivity.open(host, LoginActivity.FROM_DETAIL, () -> resumed[0] = true);
        Activity login = Screens.start(Screens.nextStarted());
        click(login, R.id.tv_region);
        Intent pick = Screens.nextStarted();
        Activity picker = Screens.start(pick);
        type(picker, R.id.et_search, "香港");
        Screens.settle();
        RecyclerView found = picker.findViewById(R.id.fl_search).findViewById(R.id.recycler);
        // Searching for that text must leave exactly one region, which the next line picks.
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric does not route results between activities by itself, so the picker's result
        // code and intent are handed to the login screen against the same intent that started the
        // picker.
        shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+852", text(login, R.id.tv_region).trim());

        type(login, R.id.et_email, phone);
        type(login, R.id.et_password, "wrong11");
        click(login, R.id.login);
        // A rejected password leaves the guest session from the earlier logout in place and keeps
        // the login screen open.
        assertTrue(steps.toasts().contains("手机号或密码错误"));
        assertTrue(accounts().getAccount().isGuest());
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "secret1");
        click(login, R.id.login);
        assertEquals(uid, accounts().getId());
        assertFalse(accounts().getAccount().isGuest());
        assertTrue(resumed[0] && login.isFinishing() && steps.posted(LoginStateChangeEvent.class));
    }

    /** Register with the SMS code (direct send) and a friend's invite code. */
    @Test
    public void registerWithSmsCodeAndInviteCode() {
        register("secret1");
        String inviter = accounts().getId();
        // Moves off the inviter's account to a guest session, so the register screen starts from a
        // guest.
        assertNull(await(cb -> accounts().guestRegister(cb)));

        RegisterActivity.open(host, RegisterActivity.TYPE_REGISTER, 0);
        Activity screen = Screens.start(Screens.nextStarted());
        assertEquals("注册", text(screen, R.id.tv_title));
        String phone = Accounts.newPhone();
        type(screen, R.id.et_email, phone);
        assertTrue(screen.findViewById(R.id.verify_send).isEnabled());
        // Set before the click, because the click picks the sending path.
        captcha(false);
        click(screen, R.id.verify_send);
        // During the countdown the label is seconds followed by "s", for example "59s", and the
        // button is disabled.
        assertTrue(text(screen, R.id.verify_send).matches("[0-9]+s"));
        assertFalse(screen.findViewById(R.id.verify_send).isEnabled());

        type(screen, R.id.verify_edit, code(phone));
        type(screen, R.id.et_password, "secret2");
        // The invite code is read from the inviter's record in the store, and invitedBy is checked
        // against it below.
        type(screen, R.id.et_invite, store().users.get(inviter).inviteCode);
        click(screen, R.id.tv_done);
        assertTrue(screen.isFinishing() && steps.posted(FinishLoginEvent.class) && steps.posted(LoginStateChangeEvent.class));
        Store.User user = store().userByPhone("86", phone);
        assertEquals(user.uid, accounts().getId());
        assertFalse(accounts().getAccount().isGuest());
        assertEquals(inviter, user.invitedBy);
    }

    /** While the code counts down, correcting the phone does not offer the send button again. */
    @Test
    public void sendButtonStaysOffWhileTheCodeCountsDown() {
        assertNull(await(cb -> accounts().guestRegister(cb)));
        RegisterActivity.open(host, RegisterActivity.TYPE_REGISTER, 0);
        Activity screen = Screens.start(Screens.nextStarted());
        String phone = Accounts.newPhone();
        type(screen, R.id.et_email, phone);
        captcha(false);
        click(screen, R.id.verify_send);
        // Cutting the phone to 10 digits edits the field mid-countdown; the button must keep its
        // countdown label and stay disabled.
        type(screen, R.id.et_email, phone.substring(0, 10));
        assertTrue(text(screen, R.id.verify_send).matches("[0-9]+s"));
        assertFalse(screen.findViewById(R.id.verify_send).isEnabled());
    }

    /** Login → 忘记密码 (code through the captcha) sets a new password and closes the login screens. */
    @Test
    public void forgotPasswordSetsANewOne() {
        String phone = register("secret1");
        assertNull(await(cb -> accounts().logout(cb)));
        LoginActivity.open(host, LoginActivity.FROM_ME);
        Activity login = Screens.start(Screens.nextStarted());
        click(login, R.id.forget);
        Activity reset = next(RegisterActivity.class);
        assertEquals("忘记密码", text(reset, R.id.tv_title));

        type(reset, R.id.et_email, phone);
        // Even through the captcha path the code lands in the store, so the code helper can read
        // it.
        captcha(true);
        click(reset, R.id.verify_send);
        type(reset, R.id.verify_edit, code(phone));
        type(reset, R.id.et_password, "newpass1");
        click(reset, R.id.tv_done);
        assertTrue(steps.toasts().contains("修改成功"));
        assertTrue(reset.isFinishing() && login.isFinishing());
        // The old password must now be rejected (non-null result) and the new one accepted.
        assertNotNull(await(cb -> accounts().login(phone, "secret1", "86", cb)));
        assertNull(await(cb -> accounts().login(phone, "newpass1", "86", cb)));
    }

    /** Account & security → 修改手机号: the password step, then the new phone and its code. */
    @Test
    public void changePhoneAfterThePasswordCheck() {
        register("secret1");
        String uid = accounts().getId();
        AccountSafeActivity.open(host);
        Activity safe = Screens.start(Screens.nextStarted());
        click(safe, R.id.ll_update_pwd);
        // The started intent is only inspected, not started, so the security screen stays current
        // for the next click.
        assertEquals(RegisterActivity.TYPE_UPDATE_PWD, Screens.nextStarted().getIntExtra("type", 0));
        click(safe, R.id.ll_update_phone);
        Activity screen = next(UpdatePhoneActivity.class);
        assertEquals("验证密码", text(screen, R.id.tv_title));

        type(screen, R.id.et_password, "wrong11");
        click(screen, R.id.tv_done);
        assertTrue(steps.toasts().contains("登录密码错误"));
        // After a rejected password the new-phone field stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_phone).getVisibility());
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.tv_done);
        assertEquals("设置新手机号", text(screen, R.id.tv_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_phone).getVisibility());

        String phone = Accounts.newPhone();
        type(screen, R.id.et_email, phone);
        captcha(false);
        click(screen, R.id.verify_send);
        type(screen, R.id.verify_edit, code(phone));
        click(screen, R.id.tv_done);
        assertTrue(steps.toasts().contains("修改成功") && screen.isFinishing());
        assertEquals(uid, store().userByPhone("86", phone).uid);
    }

    /** Me → settings → 退出登录 → confirm: back to a guest, the button reads 登录, the open-screen ad is dropped. */
    @Test
    public void logOutFromSettings() {
        register("secret1");
        String uid = accounts().getId();
        // A non-empty value is stored first, so reading "" afterward shows that logout overwrote
        // it.
        AppInstances.getCommonPreference().edit().putString("key_open_ad", "{\"img_short\":\"x\"}").commit();
        click(steps.tab(R.id.ll_tab_me, "me"), R.id.ll_setting);
        Activity settings = next(SettingActivity.class);
        assertEquals("退出登录", text(settings, R.id.tv_logout));
        click(settings, R.id.ll_logout);
        confirm();
        assertTrue(accounts().getAccount().isGuest());
        assertNotEquals(uid, accounts().getId());
        assertEquals("登录", text(settings, R.id.tv_logout));
        assertEquals("", AppInstances.getCommonPreference().getString("key_open_ad", null));
        assertTrue(steps.posted(LoginStateChangeEvent.class));
    }

    /** An expired session (-11) met while Home is shown turns the app back into a guest with a live session. */
    @Test
    public void expiredSessionFallsBackToAGuest() {
        register("secret1");
        String token = accounts().getToken();
        // Expiring the token in the store makes the next request from Home meet the
        // expired-session error.
        store().expire(token);
        steps.tab(R.id.ll_tab_home, "home");
        assertTrue(accounts().getAccount().isGuest());
        assertNotEquals(token, accounts().getToken());
        // The new guest token must be a session the store knows, not just a different string.
        assertTrue(store().sessions.containsKey(accounts().getToken()));
    }

    /** The ID step checks the number locally and on the server; the card step takes three photos; the status shows 审核中. */
    @Test
    public void realNameIdCardAndStatus() throws IOException {
        register("secret1");
        String uid = accounts().getId();
        String id = idNumber();
        RealNameIdActivity.open(host);
        Activity idStep = Screens.start(Screens.nextStarted());
        type(idStep, R.id.et_name, "张三");
        // Swaps the check character for one that cannot match: '0' becomes '1', and anything else,
        // 'X' included, becomes '0'. The local check then rejects the number.
        type(idStep, R.id.et_card, id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        click(idStep, R.id.tv_next);
        assertTrue(steps.toasts().contains("身份证号不合法"));
        // A rejected number starts no next screen.
        assertNull(Screens.nextStarted());
        type(idStep, R.id.et_card, id);
        // Granted before the click that moves on to the card step.
        Screens.allowPermissions();
        click(idStep, R.id.tv_next);
        assertTrue(idStep.isFinishing());
        Activity card = next(RealNameCardActivity.class);
        assertEquals(id, card.getIntent().getStringExtra("id"));

        // The photos come back from the picker; their upload goes to qiniu, which is not reachable here.
        assertFalse(card.findViewById(R.id.tv_next).isEnabled());
        // Each slot click starts the picker, and its answer is delivered straight back to the card
        // screen.
        for (int slot : new int[] {R.id.wiv_front, R.id.wiv_back, R.id.wiv_hand}) {
            click(card, slot);
            shadowOf(card).receiveResult(Screens.nextStarted(), Activity.RESULT_OK, picked(card));
        }
        // The next button becomes enabled once all three slots are filled.
        assertTrue(card.findViewById(R.id.tv_next).isEnabled());

        // What the card step sends once the photos are uploaded.
        JSONObject apply = new JSONObject();
        apply.put("id_card_name", "张三");
        apply.put("id_card_no", id);
        for (String side : new String[] {"front", "back", "owner"}) {
            // Builds id_card_front, id_card_back and id_card_owner; for uid "42" the front path is
            // "public/42/front.jpg".
            apply.put("id_card_" + side, "public/" + uid + "/" + side + ".jpg");
        }
        // Sent through the service directly, because the screen's own send waits on uploads that
        // cannot finish here.
        call(HttpEngine.getInstance().create(AccountService.class).cardUpload(apply));
        RealNameStatusActivity.open(host);
        Activity status = Screens.start(Screens.nextStarted());
        assertEquals("审核中", text(status, R.id.tv_status));
        assertEquals("张三", text(status, R.id.tv_name));
        // Only the last four characters of the 18 are checked, since substring(14) keeps positions
        // 14 to 17.
        assertTrue(text(status, R.id.tv_id).endsWith(id.substring(14)));
    }

    /** My profile → 编辑资料: a new nick and signature after the once-a-month notice; a second nick change is refused. */
    @Test
    public void editProfileNickAndSignature() {
        register("secret1");
        String uid = accounts().getId();
        // A suffix from 0 to 99999 makes the nick unlikely to match one already in the store.
        String nick = "昵称" + ThreadLocalRandom.current().nextInt(100000);
        MemberDetailActivity.open(host, uid);
        Activity profile = Screens.start(Screens.nextStarted());
        // On the user's own profile this button opens the edit screen.
        click(profile, R.id.tv_follow);
        Activity edit = next(EditProfileActivity.class);
        // The edit screen is prefilled from the stored nick.
        assertEquals(store().users.get(uid).nick, text(edit, R.id.et_nick));
        type(edit, R.id.et_nick, nick);
        type(edit, R.id.et_dcp, "只谈区块链");
        click(edit, R.id.tv_option);
        confirm();
        assertTrue(edit.isFinishing() && steps.posted(RefreshProfileEvent.class));
        assertEquals(nick, store().users.get(uid).nick);
        assertEquals("只谈区块链", store().users.get(uid).sign);

        // Restarting with the same intent gives a fresh edit screen for the second change within
        // the month.
        Activity again = Screens.start(edit.getIntent());
        type(again, R.id.et_nick, nick + "2");
        click(again, R.id.tv_option);
        confirm();
        assertTrue(steps.toasts().contains("昵称和头像一个月只能修改一次"));
        assertFalse(again.isFinishing());
        assertEquals(nick, store().users.get(uid).nick);
    }

    /** A valid 18-character ID number (GB 11643 check character) no other test has used. */
    private static String idNumber() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Seventeen digits: a fixed ten-digit prefix, a month 01–12, a day 01–28 and a serial
        // 000–999. For example, month 3, day 7 and serial 42 give the prefix followed by
        // "0307042".
        String body = String.format("1101051990%02d%02d%03d", random.nextInt(1, 13), random.nextInt(1, 29), random.nextInt(1000));
        // One weight for each of the first 17 digits, applied position by position.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        // The remainder from 0 to 10 indexes the string; a sum of 250 gives 250 % 11 = 8, whose
        // character is '4'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The picker's answer: one JPEG file on the device. */
    private static Intent picked(Context context) throws IOException {
        // createTempFile picks a unique name in the app's cache directory, so each call yields a
        // separate file for its slot.
        File file = File.createTempFile("card", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream before the path is handed on.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        ResultItem item = new ResultItem();
        item.path = file.getAbsolutePath();
        item.mimeType = "image/jpeg";
        ArrayList<ResultItem> items = new ArrayList<>();
        items.add(item);
        // The single item goes in a list under the key Matisse uses for its selection result,
        // which is what the card screen receives through receiveResult.
        return new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, items);
    }
}
