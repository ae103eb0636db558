/*
 * Settings screen for setting a withdrawal password and turning fingerprint payment on or off.
 * initViews shows the fingerprint row only when the device has the hardware and enrolled
 * fingerprints, reads the saved on/off flag, and shows either the set-password row or the reset
 * row depending on the account. One bottom-sheet password dialog serves three actions, chosen by
 * dialogType just before it is shown: setting the password, or checking it with the server before
 * turning fingerprint off or on. Turning it on then runs a fingerprint scan in a second dialog
 * and, on a match, stores the flag and the hashed password in common preferences.
 */
package io.ixrizo.community.ui.security;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.design.widget.BottomSheetDialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.auth.ResetPwdActivity;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SecurityActivity extends BaseActivity {

    @BindView(R.id.tv_finger)
    TextView tv_finger;
    @BindView(R.id.ll_reset)
    View ll_reset;
    @BindView(R.id.ll_set_pwd)
    View ll_set_pwd;
    @BindView(R.id.ll_finger)
    View ll_finger;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * A single password dialog is reused for all three actions; its confirm handler reads
     * dialogType at click time, so the type must be set before each show.
     */
    private BottomSheetDialog dialog;
    // 1 设置支付密码 2 关闭指纹支付 3 打开指纹支付
    private int dialogType;
    /**
     * Mirrors the "key_is_use_finger" preference and decides whether tapping the fingerprint row
     * closes (type 2) or opens (type 3) the feature.
     */
    private boolean isUseFinger;

    public static void open(Context context) {
        Intent intent = new Intent(context, SecurityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_security;
    }

    @Override
    protected void initViews() {
        tv_title.setText(getResources().getString(R.string.setting));
        // 获取指纹管理类 兼容6.0
        if (Build.VERSION.SDK_INT >= 23) {
            // fingerprintManager stays null below API 23; isHardwareDected and isFingerOpen only
            // use it on 23 and up, so older devices keep the row hidden.
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            //创建一个CancellationSignal（锁屏事件等情况下，可以取消指纹匹配）
            cancellationSignal = new CancellationSignal();
        }
        // Both checks must pass: a phone with a sensor but no enrolled finger gets false from
        // isFingerOpen and the row stays hidden.
        if (isHardwareDected() && isFingerOpen()) {
            // 手机有指纹键
            ll_finger.setVisibility(View.VISIBLE);
        }
        // The default of false means a fresh install starts with fingerprint payment off.
        isUseFinger = AppInstances.getCommonPreference().getBoolean("key_is_use_finger", false);
        if (isUseFinger) {
            tv_finger.setText(getResources().getString(R.string.security_finger_close));
        } else {
            tv_finger.setText(getResources().getString(R.string.security_finger));
        }
        initDialog();
        // Users who already have a password see reset and others see set-password; exactly one of
        // the two rows is visible.
        if (AccountManager.getInstance().getAccount().getHasPwd()) {
            ll_set_pwd.setVisibility(View.GONE);
            ll_reset.setVisibility(View.VISIBLE);
        } else {
            ll_set_pwd.setVisibility(View.VISIBLE);
            ll_reset.setVisibility(View.GONE);
        }
    }

    private void initDialog() {
        dialog = new BottomSheetDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_input_pwd, null);
        final EditText et_pwd = (EditText) dialogView.findViewById(R.id.et_pwd);
        // Caps the password at 20 characters; the trimmed text is what gets hashed and sent.
        et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);

        dialog.setContentView(dialogView);
        // Clearing the field on every dismiss (cancel, success or a touch outside) keeps a typed
        // password from reappearing when the dialog next opens for another action.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_pwd.setText("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty and keeps the dialog open; a dialogType
                // other than 1, 2 or 3 does nothing.
                if (et_pwd.getText().toString().trim().length() == 0) {
                    ToastUtil.showLENGTH_SHORT("请输入密码");
                } else {
                    if (dialogType == 1) {
                        setPwd(et_pwd.getText().toString().trim());
                    } else if (dialogType == 2) {
                        closeFinger(et_pwd.getText().toString().trim());
                    } else if (dialogType == 3) {
                        openFinger(et_pwd.getText().toString().trim());
                    }
                }
            }
        });

        // Fingerprint prompt dialog. Dismissing it for any reason cancels the current
        // cancellationSignal so the sensor stops listening.
        fingerDialog = new AlertDialog.Builder(this).create();
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_finger, null);
        fingerDialog.setView(contentView);
        fingerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                }
            }
        });
    }

    private void showFingerDialog() {
        if (fingerDialog != null) {
            fingerDialog.show();
            // Sizing is applied to the window of the shown dialog: 200 dp wide via dpToPx, height
            // wrapping its content, centred, no dim behind it, and the scrollbar_transparent
            // background.
            WindowManager.LayoutParams layoutParams = fingerDialog.getWindow().getAttributes();
            layoutParams.width = UIUtils.dpToPx(200f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = 0;
            fingerDialog.getWindow().setAttributes(layoutParams);
            fingerDialog.getWindow().setBackgroundDrawableResource(R.drawable.scrollbar_transparent);
        }
    }

    /**
     * Checks the password with the server first. Only on success does it close the password dialog
     * and start the fingerprint scan, passing the typed password on so it can be hashed and stored
     * after a match.
     */
    private void openFinger(final String pwd) {
        JSONObject jsonObject = new JSONObject();
        // The password is sent as its MD5 hex string, not as typed.
        jsonObject.put("passwd", StringUtil.toMD5Hex(pwd));
        HttpEngine.getInstance().create(AccountService.class)
                .checkWithdrawPwd(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson object) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finger(pwd);
                    }
                });
    }

    /**
     * Same server check as openFinger; on success it clears the preference flag, the field and the
     * row label without asking for a fingerprint.
     */
    private void closeFinger(String pwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("passwd", StringUtil.toMD5Hex(pwd));
        HttpEngine.getInstance().create(AccountService.class)
                .checkWithdrawPwd(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson object) {
                        ToastUtil.show("指纹已关闭");
                        AppInstances.getCommonPreference().edit().putBoolean("key_is_use_finger", false)
                                .apply();
                        isUseFinger = false;
                        tv_finger.setText(getResources().getString(R.string.security_finger));
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Sets the withdrawal password on the server. On success the account is marked and saved to
     * preferences, so the ll_set_pwd guard and the row choice in initViews see it later.
     */
    private void setPwd(final String pwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("passwd", StringUtil.toMD5Hex(pwd));
        HttpEngine.createAPI(AccountService.class)
                .setWithdrawPwd(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson object) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.showLENGTH_SHORT("设置成功");
                        AccountManager.getInstance().getAccount().setHasWithdrawPwd(true);
                        AccountManager.getInstance().getAccount().saveToPreference();
                    }
                });
    }

    @OnClick({R.id.ll_reset, R.id.ll_set_pwd, R.id.ll_finger, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_reset:
                ResetPwdActivity.open(this);
                break;
            case R.id.ll_set_pwd:
                // 设置提现密码
                if (AccountManager.getInstance().getAccount().getHasPwd()) {
                    ToastUtil.showLENGTH_SHORT("你已经设置过密码了");
                } else {
                    if (dialog != null) {
                        dialogType = 1;
                        dialog.show();
                    }
                }
                break;
            case R.id.ll_finger:
                // 指纹支付
                if (isUseFinger) {
                    if (dialog != null) {
                        dialogType = 2;
                        dialog.show();
                    }
                } else {
                    // Turning fingerprint on requires an existing password, because openFinger
                    // checks it against the server; without one the tap does nothing.
                    if (AccountManager.getInstance().getAccount().getHasPwd()) {
                        if (dialog != null) {
                            dialogType = 3;
                            dialog.show();
                        }
                    }
                }
                break;
        }
    }

    // 适配6.0指纹功能
    private AlertDialog fingerDialog;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    /**
     * Shows the prompt first. On API 23 and up it then authenticates with a new
     * CancellationSignal, replacing the one from initViews, so the dismiss listener and onDestroy
     * cancel this attempt. Below 23 the dialog shows but no scan runs.
     */
    private void finger(final String pwd) {
        showFingerDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            fingerprintManager = (FingerprintManager)getSystemService(FINGERPRINT_SERVICE);
            //创建一个CancellationSignal（锁屏事件等情况下，可以取消指纹匹配）
            cancellationSignal = new CancellationSignal();
            // With no crypto object and a null handler, a match only proves an enrolled finger was
            // used, and callbacks arrive on the main looper.
            fingerprintManager.authenticate(
                    null, cancellationSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        // Unrecoverable errors, including the cancellation sent when the prompt is
                        // dismissed, toast the system message and close the prompt; fingerprint
                        // stays off.
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            ToastUtil.showLENGTH_SHORT(errString.toString());
                            if (fingerDialog != null) {
                                fingerDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                        }

                        // Fingerprint is switched on only here: the flag and the MD5 of the
                        // password are saved under "key_is_use_finger" and "key_withdraw_pwd".
                        @Override
                        public void onAuthenticationSucceeded(
                                FingerprintManager.AuthenticationResult result) {
                            //被识别，拿到解锁数据
                            super.onAuthenticationSucceeded(result);
                            if (fingerDialog != null) {
                                fingerDialog.dismiss();
                            }
                            ToastUtil.showLENGTH_SHORT("指纹设置成功");
                            isUseFinger = true;
                            tv_finger.setText(getResources().getString(R.string.security_finger_close));
                            AppInstances.getCommonPreference().edit().putBoolean("key_is_use_finger", true)
                                    .apply();
                            AppInstances.getCommonPreference().edit().putString("key_withdraw_pwd", StringUtil.toMD5Hex(pwd))
                                    .apply();
                        }

                        // A finger that does not match keeps the prompt open and the scan running,
                        // so the user can retry.
                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            ToastUtil.showLENGTH_SHORT("指纹不匹配，请重试");
                        }
                    },
                    null);
        }
    }

    //检测当前设备是否有支持指纹识别硬件模块
    private Boolean isHardwareDected() {
        // Any exception, including one from a null fingerprintManager, gives false, and below API
        // 23 the result is false as well.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return fingerprintManager.isHardwareDetected();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same pattern as isHardwareDected; true only when at least one fingerprint is enrolled on API
     * 23 or later.
     */
    private Boolean isFingerOpen() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return fingerprintManager.hasEnrolledFingerprints();
            }
        } catch (Exception e) {
            return false;
        }
        return false;

    }

    /**
     * True when the keyguard is secured by a PIN, pattern or password; any exception gives false.
     */
    private Boolean isOpenCloseScreen() {
        Boolean isFlag = false;
        try {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            isFlag = mKeyguardManager.isKeyguardSecure();
        } catch (Exception e) {
            isFlag = false;
        }
        return isFlag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a scan still running when the screen is destroyed, for example if the activity
        // finishes while the prompt is up.
        if (cancellationSignal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cancellationSignal.cancel();
        }
    }
}
