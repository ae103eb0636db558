/*
 * Walks the airdrop and wallet jobs through their real screens and checks the results against the
 * server's Store. Each test registers an account, seeds the Store or calls the API, starts a
 * screen through Screens, then clicks and types. It then checks both the shown text and the Store.
 * Clicks go through click, which settles queued work so the screen has the server's answer before
 * the next check. Screens a click asks for are caught by expect and started by hand. Toasts arrive
 * as ToastEvent on the default EventBus and are gathered in toasts during each test.
 */
package io.ixrizo.community.ui.airdrop;

import static io.ixrizo.community.Accounts.call;
import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.Intents;

import io.ixrizo.community.R;
import io.ixrizo.community.Screens;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.api.wallet.WalletService;
import io.ixrizo.community.json.airdrop.MissionJson;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.server.Store;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.auth.ResetPwdActivity;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.my.reward.MyPvtActivity;
import io.ixrizo.community.ui.my.reward.MyRewardGetActivity;
import io.ixrizo.community.ui.reward.RedPacketActivity;
import io.ixrizo.community.ui.security.BHCaptureActivity;
import io.ixrizo.community.ui.security.ETHWalletActivity;
import io.ixrizo.community.ui.security.SecurityActivity;
import io.ixrizo.community.ui.security.WalletSettingActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The airdrop and wallet jobs through their screens, against the stand-in server's seed missions.
 */
@RunWith(RobolectricTestRunner.class)
public class AirdropJobsTest {

    /**
     * Ids as the Store knows them: STAR_MISSION is the mission whose mining the pay test looks
     * for, ETH_MISSION the one the pool test starts mining on, and ETH_TAG the tag the user is
     * given first.
     */
    private static final String STAR_MISSION = "5d1000000000000000000001";
    private static final String ETH_MISSION = "5d1000000000000000000002";
    private static final String ETH_TAG = "5c1a00000000000000000002";
    /**
     * A hex address of 40 digits after 0x, used both as the bound wallet and as the withdraw
     * target.
     */
    private static final String ADDRESS = "0x00112233445566778899aabbccddeeff00112233";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onToast; JUnit makes a new instance for each test, so every test starts with an
     * empty list.
     */
    private final List<String> toasts = new ArrayList<>();

    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.message);
    }

    @Before
    public void listen() {
        // Registered before each test and unregistered after it, so an instance hears only the
        // toasts raised during its own run.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each lookup goes through the server's start call and returns its Store, the data that the
     * app's requests read and write in these tests.
     */
    private static Store store() {
        return StandInServer.start().store();
    }

    /**
     * The Store's record of whoever AccountManager holds now, so after register it is the new
     * account.
     */
    private static Store.User me() {
        return store().users.get(AccountManager.getInstance().getId());
    }

    private static String text(Activity screen) {
        return Screens.dump(screen.getWindow().getDecorView());
    }

    /**
     * Settling after the click lets the request or screen change it set off finish before the
     * caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        Screens.settle();
    }

    /**
     * Fails with the expected screen's name when nothing was started, instead of failing later on
     * a null intent.
     */
    private static Intent expect(Class<? extends Activity> screen) {
        Intent next = Screens.nextStarted();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The row of a list whose texts include text, scrolled into view as a person would. */
    private static View row(RecyclerView list, String text) {
        // Makes up to ten passes; each scans the rows laid out now, then scrolls one list height
        // down. Math.max keeps the step at one pixel or more when the list has no height yet. The
        // dump is searched for the text between double quotes, so the row must show it as a text
        // of its own.
        for (int page = 0; page < 10; page++, list.scrollBy(0, Math.max(1, list.getHeight()))) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.dump(list.getChildAt(i)).contains("\"" + text + "\"")) {
                    return list.getChildAt(i);
                }
            }
        }
        // The whole list's dump goes into the failure message so the missing row can be compared
        // with what was shown.
        throw new AssertionError("no row " + text + " in\n" + Screens.dump(list));
    }

    private static RecyclerView list(Activity screen) {
        // These screens keep their list inside the BHRefreshLayout with id refreshlayout.
        return ((BHRefreshLayout) screen.findViewById(R.id.refreshlayout)).getRecyclerView();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** The wall tab of the airdrop center that lists the missions of qtype 5 (running). */
    private static RecyclerView runningTab(AppCompatActivity center) {
        // Returns the first fragment whose qtype argument is 5; the center's other tabs are passed
        // over.
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("qtype") == 5) {
                return ((BHRefreshLayout) f.getView().findViewById(R.id.refreshlayout)).getRecyclerView();
            }
        }
        throw new AssertionError("no running tab");
    }

    private static BigDecimal balance(String symbol) {
        // A null wallet from the Store reads as a zero balance, so a coin never booked compares
        // equal to zero.
        Store.Wallet w = store().wallet(me(), symbol, false);
        return w == null ? BigDecimal.ZERO : w.balance;
    }

    /** The pool shows the user's ready mining piece, a tap collects it into the coin wallet; the three mission tabs, the sponsor and 钱包. */
    @Test
    public void airdropCenterCollectsAReadyPieceFromThePool() {
        register("secret1");
        // The user is given ETH_TAG in the Store before mining on ETH_MISSION is started through
        // the API; the center then finds exactly one piece in the pool.
        me().tags.put(ETH_TAG, Store.now());
        call(new AirDropApi().startMyMining(ETH_MISSION));

        AppCompatActivity center = (AppCompatActivity) Screens.start(new Intent(app, AirDropListActivity.class));
        String shown = text(center);
        assertTrue(shown, shown.contains("\"比特币新手礼\"") && shown.contains("\"以太坊社区空投\"")
                && shown.contains("\"区块链知识问答空投\""));
        ViewGroup pool = center.findViewById(R.id.airdropView);
        assertEquals(1, pool.getChildCount());
        View piece = pool.getChildAt(0);
        // The piece's view names the coin and the amount 0.05 that a tap collects.
        assertTrue(Screens.dump(piece), Screens.dump(piece).contains("\"ETH\"") && Screens.dump(piece).contains("\"0.05\""));

        click(piece);
        // compareTo rather than equals, because BigDecimal equals also compares scale, so 0.05 and
        // 0.050 would differ.
        assertEquals(0, new BigDecimal("0.05").compareTo(balance("ETH")));
        // After one piece is collected, the user's mining in the Store has 3 pieces left.
        assertEquals(3, store().minings.stream().filter(m -> m.uid.equals(me().uid)).findFirst().get().piecesLeft);

        click(center.findViewById(R.id.iv_img));
        // The sponsor avatar opens that member, with the uid passed as the INTENT_UID extra.
        assertEquals("5a9f6e4bc30bc01d2e9a0004", expect(MemberDetailActivity.class).getStringExtra(MemberDetailActivity.INTENT_UID));
        click(center.findViewById(R.id.tv_wallet));
        expect(MyWalletActivity.class);

        // A row last bound to a mission to receive says 查看 again for one about to start.
        BaseViewHolder<MissionJson> row = new AirDropWallAdapter(center).onCreateAdapterViewHolder(pool, 0);
        MissionJson mission = new MissionJson();
        mission.status = 30;
        row.bind(mission, 0);
        mission.status = 10;
        mission.show_detail = true;
        row.bind(mission, 0);
        assertEquals("查看", ((TextView) row.itemView.findViewById(R.id.tv_action)).getText().toString());
    }

    /** A mission row opens its detail; the pay step is confirmed and paid in PVT, 完成任务 takes part (Geetest) and the center says so. */
    @Test
    public void missionIsPaidAndTakenPartInFromItsDetail() {
        register("secret1");
        Store.User me = me();
        // Seeds the user before the center opens: a tag and a followed user straight into the
        // Store, then a bound ETH address through the API and a PVT booking.
        me.tags.put("5c1a00000000000000000008", Store.now());
        me.following.put("5a9f6e4bc30bc01d2e9a0004", Store.now());
        call(HttpEngine.createAPI(WalletService.class)
                .walletAdd(new JSONObject().fluentPut("addr", ADDRESS).fluentPut("type", "ethereum")));
        // Exactly the 10 PVT that the pay dialog names, so paying brings the balance to zero
        // (signum 0).
        store().book(me, "PVT", new BigDecimal(10), "测试");

        AppCompatActivity center = (AppCompatActivity) Screens.start(new Intent(app, AirDropListActivity.class));
        click(row(runningTab(center), "星链项目空投"));
        Intent open = expect(AirDropDetailActivity.class);
        Activity detail = Screens.start(open);
        ViewGroup steps = detail.findViewById(R.id.ll_step);
        // The detail lists four steps; the fourth, index 3, is the pay step clicked below.
        assertEquals(4, steps.getChildCount());
        TextView done = detail.findViewById(R.id.tv_operate_result);
        assertFalse(done.isSelected());

        // The pay step asks first: a dialog names the amount, and payment happens only once
        // dialog_confirm is clicked.
        click(steps.getChildAt(3).findViewById(R.id.tv_step));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.dump(confirm.getWindow().getDecorView()).contains("将从你的PVT余额中扣除10 PVT"));
        click(confirm.findViewById(R.id.dialog_confirm));
        assertEquals("已支付", ((TextView) steps.getChildAt(3).findViewById(R.id.tv_step)).getText().toString());
        assertEquals(0, balance("PVT").signum());
        // Once paid, tv_operate_result becomes selected and reads 立即领取; before payment it was not
        // selected.
        assertTrue(done.isSelected());
        assertEquals("立即领取", done.getText().toString());

        // Taking part finishes the detail with RESULT_OK and leaves a mining of STAR_MISSION for
        // the user in the Store.
        click(done);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(store().minings.stream().anyMatch(m -> m.uid.equals(me.uid) && m.missionId.equals(STAR_MISSION)));
        // The detail's result is handed to the center by hand, with the intent that opened it; the
        // toast checked below comes after this delivery.
        shadowOf(center).receiveResult(open, Activity.RESULT_OK, null);
        Screens.settle();
        assertTrue(toasts.toString(), toasts.contains("已领取，请在矿池定期采集"));
    }

    /** Wallet list → coin detail → withdraw (a wrong withdraw password asks again) → history → withdrawal detail. */
    @Test
    public void coinIsWithdrawnWithThePasswordAndShowsInTheHistory() {
        register("secret1");
        // The server stores the withdraw password as the MD5 hex of 246810. The local account is
        // also marked as having one, and the apply screen then asks for it in a dialog.
        call(HttpEngine.getInstance().create(AccountService.class)
                .setWithdrawPwd(new JSONObject().fluentPut("passwd", StringUtil.toMD5Hex("246810"))));
        AccountManager.getInstance().getAccount().setHasWithdrawPwd(true);
        // 1 ETH is booked, so withdrawing 0.5 leaves 0.5 in the Store.
        store().book(me(), "ETH", BigDecimal.ONE, "测试");

        Activity wallets = Screens.start(new Intent(app, MyWalletActivity.class));
        click(row(list(wallets), "ETH"));
        Activity coin = Screens.start(expect(MyWalletDetailActivity.class));
        assertTrue(text(coin).contains("\"1\""));
        click(coin.findViewById(R.id.tv_withdraw_coin));
        Activity apply = Screens.start(expect(CoinWithdrawApplyActivity.class));
        type(apply.findViewById(R.id.et_count), "0.5");
        type(apply.findViewById(R.id.et_address), ADDRESS);
        // Applying opens the password dialog; both tries below use that same dialog.
        click(apply.findViewById(R.id.tv_apply));
        Dialog pwd = ShadowDialog.getLatestDialog();
        type(pwd.findViewById(R.id.et_pwd), "wrong1");
        // A wrong password is reported by toast and the dialog stays open, so the right one is
        // typed into the same field.
        click(pwd.findViewById(R.id.tv_confirm));
        assertTrue(toasts.toString(), toasts.contains("提现密码错误"));
        type(pwd.findViewById(R.id.et_pwd), "246810");
        click(pwd.findViewById(R.id.tv_confirm));
        // The right password finishes the apply screen and brings the Store balance from 1 to 0.5.
        assertTrue(apply.isFinishing());
        assertEquals(0, new BigDecimal("0.5").compareTo(balance("ETH")));

        click(coin.findViewById(R.id.tv_option));
        Activity history = Screens.start(expect(CoinWithdrawHistoryActivity.class));
        click(row(list(history), "审核中"));
        Activity detail = Screens.start(expect(CoinWithdrawDetailActivity.class));
        // The 0.5 ETH request shows in its withdrawal detail as 0.495ETH.
        assertTrue(text(detail), text(detail).contains("\"0.495ETH\""));
    }

    /** The PVT wallet shows the balance and the ledger; its top row opens the bounty list. */
    @Test
    public void pvtWalletShowsTheLedgerAndTheBounties() {
        register("secret1");
        // Receiving the reward over the API writes the ledger before the screen opens; the list
        // then holds 3 rows.
        call(HttpEngine.getInstance().create(RewardService.class).rewardReceive(new JSONObject()));

        Activity pvt = Screens.start(new Intent(app, MyPvtActivity.class));
        assertEquals(3, list(pvt).getAdapter().getItemCount());
        String shown = text(pvt);
        assertTrue(shown, shown.contains("\"领取奖励：新用户注册奖励\"") && shown.contains("\"+20\""));
        // The first child is the top row, and it opens the bounty list.
        click(list(pvt).getChildAt(0));
        Activity bounty = Screens.start(expect(MyRewardGetActivity.class));
        shown = text(bounty);
        assertTrue(shown, shown.contains("\"新用户注册奖励\"") && shown.contains("\"80\""));
    }

    /** Wallet settings bind an ETH address (the scan screen opens; with no camera its result is handed back by the test) and set the withdraw password. */
    @Test
    public void walletSettingsBindAScannedAddressAndSetTheWithdrawPassword() {
        register("secret1");
        Screens.allowPermissions();
        Activity settings = Screens.start(new Intent(app, WalletSettingActivity.class));
        assertTrue(text(settings).contains("\"未绑定\""));
        click(settings.findViewById(R.id.ll_eth));
        Activity eth = Screens.start(expect(ETHWalletActivity.class));
        click(eth.findViewById(R.id.iv_scan));
        Intent scan = expect(BHCaptureActivity.class);
        // The scan screen is started only to check its hint text. Its result is then given to
        // ETHWalletActivity by hand, with Intents.Scan.RESULT holding the address.
        assertTrue(text(Screens.start(scan)).contains("\"将二维码放入框内，即可自动扫描\""));
        shadowOf(eth).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, ADDRESS));
        // Adding finishes the screen and stores the address as the user's first in the Store.
        click(eth.findViewById(R.id.tv_add));
        assertTrue(eth.isFinishing());
        assertEquals(ADDRESS, me().addrs.get(0).addr);
        // A fresh settings screen is started to read the bound state.
        settings = Screens.start(new Intent(app, WalletSettingActivity.class));
        assertTrue(text(settings).contains("\"已绑定\""));

        click(settings.findViewById(R.id.ll_security));
        Activity security = Screens.start(expect(SecurityActivity.class));
        click(security.findViewById(R.id.ll_set_pwd));
        Dialog pwd = ShadowDialog.getLatestDialog();
        type(pwd.findViewById(R.id.et_pwd), "135790");
        click(pwd.findViewById(R.id.tv_confirm));
        // The Store keeps the MD5 hex of the typed password, and afterwards the local account
        // reports having one.
        assertEquals(StringUtil.toMD5Hex("135790"), me().withdrawPwd);
        assertTrue(AccountManager.getInstance().getAccount().getHasPwd());
    }

    /** With a withdraw password, fingerprint unlock is switched on, and the password is reset by an SMS code. */
    @Test
    public void fingerprintIsSwitchedOnAndTheWithdrawPasswordResetBySms() {
        String phone = register("secret1");
        call(HttpEngine.getInstance().create(AccountService.class)
                .setWithdrawPwd(new JSONObject().fluentPut("passwd", StringUtil.toMD5Hex("135790"))));
        AccountManager.getInstance().getAccount().setHasWithdrawPwd(true);
        // Robolectric's FingerprintManager shadow is set to report hardware and one enrolled
        // fingerprint, and ll_finger is then visible.
        ShadowFingerprintManager fingers = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);

        Activity security = Screens.start(new Intent(app, SecurityActivity.class));
        assertEquals(View.VISIBLE, security.findViewById(R.id.ll_finger).getVisibility());
        // Switching on asks for the withdraw password first. The fingerprint is then accepted
        // through the shadow and settled before the preference is read.
        click(security.findViewById(R.id.ll_finger));
        Dialog pwd = ShadowDialog.getLatestDialog();
        type(pwd.findViewById(R.id.et_pwd), "135790");
        click(pwd.findViewById(R.id.tv_confirm));
        fingers.authenticationSucceeds();
        Screens.settle();
        assertTrue(AppInstances.getCommonPreference().getBoolean("key_is_use_finger", false));
        assertEquals("关闭指纹解锁", ((TextView) security.findViewById(R.id.tv_finger)).getText().toString());

        click(security.findViewById(R.id.ll_reset));
        Activity reset = Screens.start(expect(ResetPwdActivity.class));
        // The phone returned by register goes into et_email, and the code sent is read back from
        // the Store under "86:" plus that phone.
        type(reset.findViewById(R.id.et_email), phone);
        click(reset.findViewById(R.id.verify_send));
        type(reset.findViewById(R.id.verify_edit), store().codes.get("86:" + phone).code);
        type(reset.findViewById(R.id.et_password), "864200");
        click(reset.findViewById(R.id.tv_done));
        assertTrue(reset.isFinishing());
        assertEquals(StringUtil.toMD5Hex("864200"), me().withdrawPwd);
    }

    /** A wrong SMS code for the withdraw password reset is told, and the screen stays. */
    @Test
    public void withdrawPasswordResetWithAWrongCodeSaysSo() {
        String phone = register("secret1");
        Activity reset = Screens.start(new Intent(app, ResetPwdActivity.class));
        type(reset.findViewById(R.id.et_email), phone);
        click(reset.findViewById(R.id.verify_send));
        String code = store().codes.get("86:" + phone).code;
        // The typed code always differs from the one sent: 000000, or 111111 when the sent code is
        // 000000.
        type(reset.findViewById(R.id.verify_edit), code.equals("000000") ? "111111" : "000000");
        type(reset.findViewById(R.id.et_password), "864200");
        click(reset.findViewById(R.id.tv_done));
        assertTrue(toasts.toString(), toasts.contains("验证码错误或已过期"));
        // The wrong code is reported by toast and the screen is not finishing.
        assertFalse(reset.isFinishing());
    }

    /** A new member starting the app receives the welcome reward: the red packet and the bonus toast show it, the PVT wallet holds it. */
    @Test
    public void startAsANewMemberReceivesTheWelcomeReward() {
        register("secret1");
        // The guide is marked done, so the launch goes from MainActivity on to RedPacketActivity.
        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).commit();
        Screens.allowPermissions();
        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Screens.start(expect(MainActivity.class));
        Activity packet = Screens.start(expect(RedPacketActivity.class));
        assertTrue(text(packet), text(packet).contains("\"已领取20 PVT\"") && text(packet).contains("\"20\""));
        // The bonus toast is checked through its view's dump, where the amount shows as 20PVT.
        assertTrue(Screens.dump(ShadowToast.getLatestToast().getView()).contains("\"20PVT\""));
        click(packet.findViewById(R.id.tv_confirm));
        assertTrue(packet.isFinishing());

        // The PVT wallet then lists the same 20 as a ledger entry.
        Activity pvt = Screens.start(new Intent(app, MyPvtActivity.class));
        assertTrue(text(pvt), text(pvt).contains("\"领取奖励：新用户注册奖励\"") && text(pvt).contains("\"+20\""));
    }
}
