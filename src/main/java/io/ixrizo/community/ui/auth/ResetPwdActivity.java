/*
 * Lets the user request a verification code for the account entered in the email field and then
 * submit that code with a new password, which is sent as an MD5 hex string through
 * AccountService.setWithdrawPwd. Three text watchers copy the email, password and code fields into
 * fields that decide whether the done button is enabled. A code request first checks that a region
 * is chosen, then either runs the Geetest captcha flow or calls AccountManager.sendCode directly,
 * depending on a stored preference. Both paths start a shared 60-second countdown on success,
 * which relabels the send button and, through isCounter, keeps it disabled until the countdown
 * ends.
 */
package io.ixrizo.community.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.picker.RegionPicker;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ResetPwdActivity extends BaseActivity {
    private static final String KEY_TYPE = "type";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGET_PWD = 2;

    /**
     * Request code for the region picker; onActivityResult reads the picked region only when the
     * result carries this code.
     */
    public static final int REQUEST_CODE_REGION = 704;

    /**
     * Holds the JSON of the captcha's first request as a string, set in gt3FirstResult and read
     * later by gt3SecondResult and gt3GetDialogResult. Until the first request succeeds it stays
     * empty.
     */
    private String firstResult = "";

    @BindView(R.id.et_password)
    public EditText et_password;
    @BindView(R.id.et_email)
    public EditText et_email;
    @BindView(R.id.verify_edit)
    public EditText verify_edit;
    @BindView(R.id.verify_send)
    public TextView verify_send;
    @BindView(R.id.tv_done)
    public TextView tv_done;

    @BindView(R.id.tv_region)
    TextView tv_region;

    /**
     * Copies of the three input fields, kept current by the text watchers. They stay null until
     * their field is first edited; isPwdNextEnable treats null like empty.
     */
    String email, pwd, code;
    /**
     * True while the countdown is running. The email watcher reads it so typing cannot re-enable
     * the send button before the countdown ends.
     */
    private boolean isCounter = false;

    private GT3GeetestUtilsBind gt3GeetestUtils;

    /**
     * A single timer shared by both code-sending paths; restarting it begins a new 60-second
     * count.
     */
    private SMSCountDownTimer mCountDownTimer = new SMSCountDownTimer(60 * 1000);

    public static void open(Context context) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reset;
    }

    @Override
    protected void initViews() {
        gt3GeetestUtils = new GT3GeetestUtilsBind(this);
        et_email.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after setup so the soft keyboard opens once the view is laid out,
                // and disables the send button again at that point.
                Util.showSoftInput(et_email, ResetPwdActivity.this);
                verify_send.setEnabled(false);
            }
        }, 300);
        // The done button starts disabled and is turned on only by isEnable once all three fields
        // hold text.
        tv_done.setEnabled(false);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the email field decides whether the send button can be enabled: empty text
                // disables it, and non-empty text enables it only when no countdown is running.
                if (editable.toString().length() == 0) {
                    verify_send.setEnabled(false);
                } else {
                    verify_send.setEnabled(!isCounter);
                }
                email = editable.toString();
                isEnable();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                pwd = editable.toString();
                isEnable();
            }
        });
        verify_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editable.toString();
                isEnable();
            }
        });
        verify_send.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result is not RESULT_OK the region label keeps its previous text; an empty
        // region extra also leaves the label unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REGION) {
                String code = data.getStringExtra("kRegionCode");
                if (!TextUtils.isEmpty(code)) {
                    tv_region.setText(code);
                }
            }
        }
    }


    /**
     * Keeps the done button's selected and enabled states in step, so its look matches whether it
     * can be tapped.
     */
    private void isEnable() {
        if (isPwdNextEnable()) {
            tv_done.setSelected(true);
            tv_done.setEnabled(true);
        } else {
            tv_done.setSelected(false);
            tv_done.setEnabled(false);
        }
    }

    @OnClick({R.id.verify_send, R.id.tv_done, R.id.back, R.id.tv_region})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_region:
                Intent intent = new Intent(this, RegionPicker.class);
                startActivityForResult(intent, REQUEST_CODE_REGION);
                break;
            case R.id.verify_send:
                // A region must be chosen before any code request, because both request paths take
                // a substring of the region text and would fail on an empty string.
                if (checkRegion()) {
                    // The captcha runs when the stored flag is true or has never been stored; only
                    // an explicit false sends the code directly.
                    boolean isGeeTest = AppInstances.getCommonPreference().getBoolean("key_geetest", true);
                    if (isGeeTest) {
                        gtInit();
                    } else {
                        SDProgressHUD.showProgressHUB(ResetPwdActivity.this);
                        sendCode();
                    }
                }
                break;
            case R.id.tv_done:
                // The checks short-circuit in this order, so only the first failing check shows
                // its message, and the region is checked only after the code and password pass.
                if (checkCode() && checkPassWord() && checkRegion()) {
                    SDProgressHUD.showProgressHUB(ResetPwdActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", verify_edit.getText().toString().trim());
                    // The password is trimmed and MD5-hashed before sending; the server receives
                    // the hex digest, not the plain text.
                    jsonObject.put("passwd", StringUtil.toMD5Hex(et_password.getText().toString().trim()));
                    HttpEngine.getInstance().create(AccountService.class)
                            .setWithdrawPwd(jsonObject)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyJson>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    SDProgressHUD.dismiss(ResetPwdActivity.this);
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                }

                                @Override
                                public void onNext(EmptyJson emptyJson) {
                                    SDProgressHUD.dismiss(ResetPwdActivity.this);
                                    // After the server accepts the request, the same digest is
                                    // recomputed from the field and saved under "key_withdraw_pwd"
                                    // before the screen closes.
                                    AppInstances.getCommonPreference().edit().putString("key_withdraw_pwd", StringUtil.toMD5Hex(et_password.getText().toString().trim())).apply();
                                    ToastUtil.show("重置成功");

                                    finish();
                                }
                            });
                }
                break;
        }
    }

    private void gtInit() {
        gt3GeetestUtils.showLoadingDialog(this, null);
        // The init and validate URLs are built from the configured scheme and server address, so
        // both captcha requests go to the same server as the other API calls.
        String getURL = ServerHelper.getSCHEME() + ServerHelper.serverAddress() + "/api/account/gt_init";
        String postURL = ServerHelper.getSCHEME() + ServerHelper.serverAddress() + "/api/account/gt_validate";
        gt3GeetestUtils.getGeetest(this, getURL, postURL, null, new GT3GeetestBindListener() {
            @Override
            public void gt3CloseDialog(int i) {
                super.gt3CloseDialog(i);
            }

            @Override
            public void gt3DialogReady() {
                super.gt3DialogReady();
            }

            @Override
            public void gt3FirstResult(org.json.JSONObject jsonObject) {
                // A null first result means the init request failed, so the dialog is closed and
                // firstResult keeps its previous value.
                if (jsonObject == null) {
                    ToastUtil.showLENGTH_SHORT("网络不给力哦~");
                    gt3GeetestUtils.gt3Dismiss();
                } else {
                    firstResult = jsonObject.toString();
                    super.gt3FirstResult(jsonObject);
                }
            }

            @Override
            public Map<String, String> gt3CaptchaApi1() {
                // Supplies the parameters for the captcha's init request: the trimmed email field
                // as name, and the region text without its first character. For example, a
                // three-character region text sends only its last two characters.
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("name", et_email.getText().toString().trim());
                jsonObject.put("region", tv_region.getText().toString().trim().substring(1));
                // A JSON round trip turns the fastjson object into the plain string map that the
                // captcha library expects.
                Map<String, String> map = com.alibaba.fastjson.JSON.parseObject(jsonObject.toJSONString(), Map.class);
                return map;
            }

            @Override
            public boolean gt3SetIsCustom() {
                return super.gt3SetIsCustom();
            }

            @Override
            public void gt3GeetestStatisticsJson(org.json.JSONObject jsonObject) {
                super.gt3GeetestStatisticsJson(jsonObject);
            }

            @Override
            public void gt3GetDialogResult(String result) {
                try {
                    // Merges the three values from the solved captcha into the saved first-result
                    // JSON and posts the combined object through kGTValidate. If that JSON cannot
                    // be parsed or the dialog result lacks fields, the catch block shows a network
                    // message and closes the dialog.
                    com.alibaba.fastjson.JSONObject resultJson = JSONObject.parseObject(firstResult);

                    resultJson.put("geetest_challenge", JSONObject.parseObject(result).getString("geetest_challenge"));
                    resultJson.put("geetest_validate", JSONObject.parseObject(result).getString("geetest_validate"));
                    resultJson.put("geetest_seccode", JSONObject.parseObject(result).getString("geetest_seccode"));
                    HttpEngine.getInstance().create(AccountService.class)
                            .kGTValidate(resultJson)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    gt3GeetestUtils.gt3Dismiss();
                                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                                }

                                @Override
                                public void onNext(String o) {
                                    gt3GeetestUtils.gt3Dismiss();
                                    // On success the countdown starts and the send button is
                                    // disabled, matching what sendCode does on its own success.
                                    mCountDownTimer.start();
                                    verify_send.setEnabled(false);
                                }
                            });
                } catch (Exception e) {
                    ToastUtil.showLENGTH_SHORT("网络不给力哦~");
                    gt3GeetestUtils.gt3Dismiss();
                }
            }

            @Override
            public void gt3GetDialogResult(boolean b, String s) {
                super.gt3GetDialogResult(b, s);
            }

            @Override
            public Map<String, String> gt3SecondResult() {
                Map<String, String> resultMap;
                try {
                    // Builds the second-request body by adding name and region to the first-result
                    // JSON and nesting the whole object under the key "data". Any failure closes
                    // the dialog and returns an empty map.
                    com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(firstResult);
                    jsonObject.put("name", et_email.getText().toString().trim());
                    jsonObject.put("region", tv_region.getText().toString().trim().substring(1));

                    com.alibaba.fastjson.JSONObject resultJson = new JSONObject();
                    resultJson.put("data", jsonObject);

                    resultMap = JSON.parseObject(resultJson.toJSONString(), Map.class);
                } catch (Exception e) {
                    gt3GeetestUtils.gt3Dismiss();
                    resultMap = new HashMap<>();
                }
                return resultMap;
            }

            @Override
            public void gt3DialogSuccessResult(String s) {
                super.gt3DialogSuccessResult(s);
            }

            @Override
            public void gt3DialogOnError(String s) {
                super.gt3DialogOnError(s);
            }
        });
    }

    private void sendCode() {
        // The raw email text, without trimming, is sent as the account name, and the region is
        // sent without its first character.
        AccountManager.getInstance().sendCode(et_email.getText().toString(), tv_region.getText().toString().trim().substring(1), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String body) {
                mCountDownTimer.start();
                verify_send.setEnabled(false);
                // The progress HUD shown by onClick is dismissed on both outcomes, so the user is
                // never left with a spinner.
                SDProgressHUD.dismiss(ResetPwdActivity.this);
            }

            @Override
            public void onError(String error) {
                ToastUtil.showLENGTH_SHORT(error);
                SDProgressHUD.dismiss(ResetPwdActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops further ticks from changing the button's label after the activity
        // is gone.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Restores the send button's original label ("get verification code") and enables it. It is
     * called when the countdown ends or is reset.
     */
    private void resetCodeAction() {
        String src = "获取验证码";
        verify_send.setText(src);
        verify_send.setEnabled(true);
    }

    private class SMSCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         */
        private SMSCountDownTimer(long millisInFuture) {
            // Ticks every 990 ms rather than every second, which makes a tick for each whole
            // second of the countdown more likely.
            super(millisInFuture, 990);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Set on every tick, so the flag is already true while the send button shows the
            // remaining seconds.
            isCounter = true;
            if (verify_send != null) {
                // Adds 15 ms before the integer division so small scheduling delays do not drop a
                // second. For example, a tick at 58995 ms left gives (58995+15)/1000 = 59, shown
                // as "59s", not "58s".
                String et = String.format(Locale.SIMPLIFIED_CHINESE, "%ds", new Object[]{
                        (millisUntilFinished + 15) / 1000
                });
                verify_send.setText(et);
            }
        }

        @Override
        public void onFinish() {
            isCounter = false;
            if (verify_send != null) {
                // Runs the label reset on the UI thread, and only while the button view is still
                // bound.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetCodeAction();
                    }
                });
            }

        }

        /**
         * 重置
         */
        public void reset() {
            // Clears the flag and cancels the timer before restoring the button, so a pending tick
            // cannot relabel it afterwards.
            isCounter = false;
            cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetCodeAction();
                }
            });
        }
    }

    /**
     * Only checks that the three fields are non-empty; the format checks run later, when done is
     * tapped.
     */
    private boolean isPwdNextEnable() {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code);
    }

    private boolean checkPassWord() {
        String passWord = et_password.getText().toString().trim();
        // Format rules come from StringUtil.checkPassword; a failure shows "wrong password format"
        // and stops the submit.
        if (StringUtil.checkPassword(passWord)) {
            return true;
        } else {
            ToastUtil.showLENGTH_SHORT("密码格式错误");
            return false;
        }
    }

    private boolean checkCode() {
        String code = verify_edit.getText().toString().trim();
        // The code is trimmed first, so a code of only spaces counts as empty and shows "code
        // cannot be empty".
        if (code.length() > 0) {
            return true;
        } else {
            ToastUtil.showLENGTH_SHORT("验证码不能为空");
            return false;
        }
    }

    private boolean checkRegion() {
        String code = tv_region.getText().toString().trim();
        // The region label is empty until a region is picked, unless the layout gives it initial
        // text; an empty label shows "region error" and blocks the request.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showLENGTH_SHORT("地区错误");
            return false;
        }
        return true;
    }
}
