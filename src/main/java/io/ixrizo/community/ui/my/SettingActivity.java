/*
 * Settings screen behind the "my" section: it shows the login or logout label, the switch for
 * setUpRed, the notification switch, the market coin unit and the cache size, and sends row clicks
 * to other screens or dialogs. initViews fills the labels once. onResume rebuilds the notification
 * switch each time the screen returns. onClick routes each row. setCacleSize and login are shared
 * helpers that refresh the cache label and run the login or logout flow, which changes tv_logout
 * afterwards.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginStateChangeEvent;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.my.event.RefreshBadgeEvent;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.CacheUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.BHReportSheet;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.switch_compat)
    SwitchCompat switch_compat;
    @BindView(R.id.switch_compat_notification)
    SwitchCompat switch_compat_notification;
    @BindView(R.id.tv_coin_unit)
    TextView tv_coin_unit;
    @BindView(R.id.tv_cacle_size)
    TextView tvCacleSize;
    @BindView(R.id.tv_logout)
    TextView tv_logout;

    /**
     * Parsed from the "key_user_data" preference in initViews; it is only checked for null to
     * choose the logout label.
     */
    private MemberJson memberJson;
    /**
     * System notification permission state read in onResume; the switch listener reads it to
     * decide whether to open the permission screen.
     */
    private boolean hasNotificationSetting;

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        // The label reads "退出登录" only when stored user data exists, parses to a non-null object
        // and the current account is not a guest; every other path shows "登录".
        tv_title.setText("设置");
        //登陆状态
        String str = AppInstances.getCommonPreference().getString("key_user_data", null);
        if (!TextUtils.isEmpty(str)) {
            memberJson = JSON.parseObject(str, MemberJson.class);
            if (memberJson != null) {
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    tv_logout.setText("登录");
                } else {
                    tv_logout.setText("退出登录");
                }
            } else {
                tv_logout.setText("登录");
            }
        } else {
            tv_logout.setText("登录");
        }
        // Before API 21 both switch thumbs are tinted explicitly with R.color.CM.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.CM));
            switch_compat.setThumbTintList(colorStateList);
            switch_compat_notification.setThumbTintList(colorStateList);
        }

        switch_compat.setChecked(SettingManager.getInstance().getUpRed());
        // Every toggle writes straight through to SettingManager, with no confirmation and no
        // server call.
        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.getInstance().setUpRed(isChecked);
            }
        });
        /** 设置币种 */
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
            tv_coin_unit.setText(getResources().getString(R.string.market_usd));
        } else {
            tv_coin_unit.setText(getResources().getString(R.string.market_cny));
        }
        /** 缓存大小 */
        setCacleSize();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //检测通知设置
        boolean hasNotification = AppInstances.getCommonPreference().getBoolean("key_has_notification", true);
        hasNotificationSetting = BHUtils.isNotificationEnabled(this);
        // The listener is detached before setChecked so the programmatic update does not write the
        // preference back or open the permission screen. Running this on every resume keeps the
        // switch in step after the user returns from system settings.
        switch_compat_notification.setOnCheckedChangeListener(null);
        // The switch shows on only if both hold. For example, stored true with system
        // notifications off shows off.
        switch_compat_notification.setChecked(hasNotification && hasNotificationSetting);
        switch_compat_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppInstances.getCommonPreference().edit().putBoolean("key_has_notification", isChecked).apply();
                // Turning the switch on while system notifications are blocked stores true and
                // also sends the user to the permission page. Turning it off only stores false.
                if (!hasNotificationSetting && isChecked) {
                    BHUtils.openNotificationPermission(SettingActivity.this);
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.ll_about, R.id.ll_coin_unit, R.id.ll_clean_cache,R.id.ll_account_safe,R.id.ll_help, R.id.ll_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_account_safe:
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    // Guests must log in first; the callback opens the account security screen
                    // once login succeeds.
                    LoginActivity.open(this, 100, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            AccountSafeActivity.open(SettingActivity.this);
                        }
                    });
                } else {
                    AccountSafeActivity.open(this);
                }
                break;
            case R.id.ll_help:
                //常见问题
                TagDetailActivity.open(this,"5aa244a74bf25d73e18e419a");
                break;

            case R.id.ll_about:
                /** 关于 */
                MyAboutActivity.open(this);
                break;

            case R.id.ll_clean_cache:
                // The cache is cleared only after confirmation. When clearAllCache emits, the size
                // label is reloaded and a toast is shown; completion and errors change nothing on
                // screen.
                new BHAlertDialog.Builder(this).setCancel("取消", null).setConfirm("清除缓存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CacheUtils.clearAllCache().subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                setCacleSize();
                                ToastUtil.showLENGTH_SHORT("清除完成");

                            }
                        });
                    }
                }).setMessage("确定要清除缓存吗？").show();
                break;
            case R.id.ll_coin_unit:
                // The sheet returns the display string that was picked. It is mapped back to the
                // stored code by comparing it with the market_usd resource, so any other pick is
                // stored as "CNY".
                BHReportSheet reportSheet = new BHReportSheet(this, new BHReportSheet.OnSheetItemClickListener() {
                    @Override
                    public void onSheetItemClicked(String str) {
                        String unit_cny = getResources().getString(R.string.market_cny);
                        String unit_usd = getResources().getString(R.string.market_usd);
                        String unit = TextUtils.equals(str, unit_usd) ? "USD" : "CNY";
                        AppController.getInstance().setMarketCoinUnit(unit);
                        tv_coin_unit.setText(str);
                    }
                });
                reportSheet.showCoinUnits();
                break;
            case R.id.ll_logout:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * Subscribes to the cache size and writes each emitted size string into tvCacleSize; errors
     * leave the old text in place.
     */
    private void setCacleSize() {
        CacheUtils.getTotalCacheSize().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                tvCacleSize.setText(s);
            }
        });
    }

    /**
     * 登录或退出登录
     */
    private void login() {
        /** 未登录时 */
        if (AccountManager.getInstance().getAccount().isGuest()) {
            // Guests go to the login screen. Nothing here updates tv_logout after that login, so
            // the label changes only when initViews runs again.
            LoginActivity.open(this, 5);
        } else {
            new BHAlertDialog.Builder(this).setCancel("取消", null).setConfirm("退出登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On successful logout: listeners are told to reload, the stored "me" count is
                    // reset to 0, the "key_open_ad" entry is blanked, badges are told to refresh,
                    // and the label returns to "登录". A failure only shows the returned message.
                    AccountManager.getInstance().logout(new AccountManager.AccountCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            //通知重新获取数据
                            EventBus.getDefault().post(new LoginStateChangeEvent());
                            AppInstances.getCommonPreference().edit()
                                    .putInt("key_me_count", 0).apply();
                            //清除开屏广告
                            AppInstances.getCommonPreference().edit()
                                    .putString("key_open_ad", "").apply();
                            EventBus.getDefault().post(new RefreshBadgeEvent());
                            tv_logout.setText("登录");

                        }

                        @Override
                        public void onError(String msg) {
                            ToastUtil.showLENGTH_SHORT(msg);
                        }
                    });
                }
            }).setMessage("确定要退出登录吗？").show();
        }

    }

}
