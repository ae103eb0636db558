/*
 * Drives one screen that serves account registration, forgotten-password reset and password
 * change, picked by the int extra stored in mType. Text watchers copy each field into email, pwd,
 * code and invite and call isEnable, which enables the done button once the required fields hold
 * text. The send-code button runs either a Geetest captcha flow (gtInit) or a direct sendCode
 * request, depending on a stored preference; either success starts SMSCountDownTimer, whose
 * isCounter flag the email watcher reads to keep the button disabled. The done button validates
 * the code, password and region, then calls AccountManager.register or resetPwd, whose callbacks
 * dismiss the progress HUD and either open MainActivity or post EventBus events and finish.
 */
package io.ixrizo.community.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.account.AccountService;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.picker.RegionPicker;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.webview.WebActivity;
import io.ixrizo.community.widget.SDProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds the form state in the email, pwd, code and invite fields, the screen mode in mType and the
 * caller code in mCode, all set in initViews and read by the click handlers.
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.et_email)
    public EditText et_email;
    @BindView(R.id.et_password)
    public EditText et_password;
    @BindView(R.id.verify_edit)
    public EditText verify_edit;
    @BindView(R.id.et_invite)
    public EditText et_invite;
    @BindView(R.id.verify_send)
    public TextView verify_send;
    @BindView(R.id.tv_tip)
    public TextView tv_tip;
    @BindView(R.id.fl_invite)
    public View fl_invite;
    @BindView(R.id.tv_region)
    public TextView tv_region;
    @BindView(R.id.tv_done)
    public TextView tv_done;

    /**
     * Mirrors of the four inputs, written only by the text watchers; they stay null until the user
     * first edits a field, and TextUtils.isEmpty treats null and empty alike.
     */
    String email, pwd, code, invite;
    public static final int TYPE_FORGET_PWD = 2;
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UPDATE_PWD = 3;
    private int mType;
    private static final String KEY_TYPE = "type";
    /**
     * Caller code from the "from" extra; the value 1 makes a successful submit open MainActivity,
     * while any other value posts login events instead.
     */
    private int mCode;
    /**
     * Ties the RegionPicker launch in onClick to its result handling in onActivityResult.
     */
    public static final int REQUEST_CODE_REGION = 704;
    /**
     * 60000 ms countdown started after a code is sent; created with the activity, so it needs no
     * setup in initViews.
     */
    private SMSCountDownTimer mCountDownTimer = new SMSCountDownTimer(60000);

    /**
     * Callers must pass one of the TYPE_ constants as type and their own code as code; the two
     * extras are read back in initViews.
     */
    public static void open(Context context, int type, int code) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("from", code);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        // Created before any click can reach gtInit, which uses this instance for the whole
        // captcha flow.
        gt3GeetestUtils = new GT3GeetestUtilsBind(this);

        // 300 ms after setup, the soft keyboard is shown on the email field and the send button is
        // disabled again.
        et_email.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_email, RegisterActivity.this);
                verify_send.setEnabled(false);

            }
        }, 300);

        // Both extras default to 0 when absent; a type other than 1 or 3 gets the forgot-password
        // title and layout, but isEnable never enables the done button for it.
        mCode = getIntent().getIntExtra("from", 0);
        mType = getIntent().getIntExtra(KEY_TYPE, 0);
        // Only registration shows the agreement tip and keeps the invite row; both password modes
        // hide the tip and remove the invite row with GONE, so it takes no space.
        if (mType == TYPE_REGISTER) {
            tv_title.setText("注册");
            String text1 = "点击“完成”按钮，即表示同意 ";
            String text2 = "《产品许可使用协议》";
            SpannableString expandSString = new SpannableString(text1 + text2);
            ContentClickableSpan contentSpan = new ContentClickableSpan();
            // The span covers only the bracketed title: text1 has 15 characters and text2 has 10,
            // so the clickable range is 15 to 25.
            expandSString.setSpan(contentSpan, text1.length(), text1.length() + text2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
            // highlight stops the span being tinted while it is pressed.
            tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
            tv_tip.setHighlightColor(Color.TRANSPARENT);
            tv_tip.setText(expandSString);
        } else if (mType == TYPE_UPDATE_PWD) {
            tv_title.setText("修改密码");
            tv_tip.setVisibility(View.INVISIBLE);
            fl_invite.setVisibility(View.GONE);
        } else {
            tv_title.setText("忘记密码");
            tv_tip.setVisibility(View.INVISIBLE);
            fl_invite.setVisibility(View.GONE);
        }

        // Starts disabled because every field starts empty; each watcher calls isEnable to
        // recompute it.
        tv_done.setEnabled(false);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button tracks whether the email field is empty, and stays disabled
                // while the countdown runs.
                if (s.toString().length() == 0) {
                    verify_send.setEnabled(false);
                } else {
                    // While a countdown runs, isCounter is true, so editing the email cannot
                    // re-enable the button until the timer finishes.
                    verify_send.setEnabled(!isCounter);
                }
                email = s.toString();
                isEnable();
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd = s.toString();
                isEnable();
            }
        });
        verify_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString();
                isEnable();
            }
        });
        et_invite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                invite = s.toString();
                isEnable();
            }
        });
        // Ensures the send button starts disabled, since the email field is empty at this point.
        verify_send.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful RegionPicker return updates the region; an empty region code leaves
        // the current text unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REGION) {
                String cCode = data.getStringExtra("kRegionCode");
                if (!TextUtils.isEmpty(cCode)) {
                    tv_region.setText(cCode);
                }
            }
        }
    }

    /**
     * Sets both selected (for styling) and enabled together. Registration and both password modes
     * use the same rule: email, password and code must be non-empty, while the invite code is
     * optional.
     */
    private void isEnable() {
        if (mType == TYPE_REGISTER && isRegiestNextEnable()) {
            tv_done.setSelected(true);
            tv_done.setEnabled(true);
        } else if (mType == TYPE_FORGET_PWD && isPwdNextEnable()) {
            tv_done.setSelected(true);
            tv_done.setEnabled(true);
        } else if (mType == TYPE_UPDATE_PWD && isPwdNextEnable()) {
            tv_done.setSelected(true);
            tv_done.setEnabled(true);
        } else {
            tv_done.setSelected(false);
            tv_done.setEnabled(false);
        }
    }

    /**
     * True only when email, pwd and code are all non-null and non-empty.
     */
    private boolean isRegiestNextEnable() {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as isRegiestNextEnable, kept separate for the password modes.
     */
    private boolean isPwdNextEnable() {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code)) {
            return true;
        } else {
            return false;
        }
    }

    @OnClick({R.id.back, R.id.tv_region, R.id.verify_send, R.id.tv_done,R.id.iv_tip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_tip:
                // Opens a fixed post by its id as the help content for this screen.
                PostDetailActivity.open(this, "5abb341e4bf25d7aa1db7490", false);
                break;
            case R.id.tv_region:
                Intent intent = new Intent(RegisterActivity.this, RegionPicker.class);
                startActivityForResult(intent, REQUEST_CODE_REGION);
                break;
            case R.id.verify_send:
                // The region check runs first because both send paths cut the first character from
                // the region text.
                if (checkRegion()) {
                    // The preference defaults to true, so the captcha flow runs unless it has been
                    // stored as false.
                    boolean isGeeTest = AppInstances.getCommonPreference().getBoolean("key_geetest", true);
                    if (isGeeTest) {
                        gtInit();
                    } else {
                        // The direct path shows the HUD here; sendCode's callbacks dismiss it on
                        // both success and error.
                        SDProgressHUD.showProgressHUB(this);
                        sendCode();
                    }
                }
                break;
            case R.id.tv_done:
                // The checks short-circuit in order code, password, region, so only the first
                // failing check shows its toast.
                if (checkCode() && checkPassWord() && checkRegion()) {
                    SDProgressHUD.showProgressHUB(this);
                    if (mType == TYPE_REGISTER) {
                        // Email, password and code are trimmed, but the invite is sent as typed.
                        // The region drops its first character, which needs at least one
                        // character; checkRegion has already rejected empty text.
                        AccountManager.getInstance().register(et_email.getText().toString().trim(), et_password.getText().toString().trim(),
                                verify_edit.getText().toString().trim(), et_invite.getText().toString(),
                                tv_region.getText().toString().trim().substring(1), new AccountManager.AccountCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        SDProgressHUD.dismiss(RegisterActivity.this);
                                        // With caller code 1, registration lands on MainActivity
                                        // and sets the key_is_guide_follow preference; otherwise
                                        // login screens are told to close and the login state is
                                        // refreshed.
                                        if (mCode == 1) {
                                            MainActivity.open(RegisterActivity.this);
                                            AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).apply();
                                            finish();
                                        } else {
                                            EventBus.getDefault().post(new FinishLoginEvent());
                                            EventBus.getDefault().post(new LoginStateChangeEvent());
                                            finish();
                                        }
                                    }
                                    @Override
                                    public void onError(String msg) {
                                        SDProgressHUD.dismiss(RegisterActivity.this);
                                        ToastUtil.showLENGTH_SHORT(msg);
                                    }
                                });
                    } else if (mType == TYPE_FORGET_PWD || mType == TYPE_UPDATE_PWD) {
                        AccountManager.getInstance().resetPwd(et_email.getText().toString().trim(), et_password.getText().toString().trim(),
                                verify_edit.getText().toString().trim(), tv_region.getText().toString().trim().substring(1), new AccountManager.AccountCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        SDProgressHUD.dismiss(RegisterActivity.this);
                                        if (mCode == 1) {
                                            MainActivity.open(RegisterActivity.this);
                                            AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).apply();
                                            finish();
                                        } else {
                                            ToastUtil.showLENGTH_SHORT("修改成功");
                                            // Only forgot-password posts the login events;
                                            // changing the password from inside the app just shows
                                            // the toast and finishes.
                                            if (mType == TYPE_FORGET_PWD) {
                                                EventBus.getDefault().post(new FinishLoginEvent());
                                                EventBus.getDefault().post(new LoginStateChangeEvent());
                                            }
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        SDProgressHUD.dismiss(RegisterActivity.this);
                                        ToastUtil.showLENGTH_SHORT(msg);
                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * Captcha helper and the first Geetest response as a JSON string; gt3SecondResult and
     * gt3GetDialogResult read firstResult after gt3FirstResult has stored it.
     */
    private GT3GeetestUtilsBind gt3GeetestUtils;
    private String firstResult = "";

    /**
     * Shows the loading dialog, then lets the Geetest SDK call the init and validate endpoints
     * built from the server scheme and address. The listener supplies request parameters and
     * receives results in the order the SDK calls it.
     */
    private void gtInit() {
        gt3GeetestUtils.showLoadingDialog(this, null);
        gt3GeetestUtils.getGeetest(this, ServerHelper.getSCHEME() + ServerHelper.serverAddress() + "/api/account/gt_init",
                ServerHelper.getSCHEME() + ServerHelper.serverAddress() + "/api/account/gt_validate",
                null, new GT3GeetestBindListener() {

                    @Override
                    public void gt3CloseDialog(int i) {
                        super.gt3CloseDialog(i);
                    }

                    @Override
                    public void gt3DialogReady() {
                        super.gt3DialogReady();
                    }

                    @Override
                    public void gt3FirstResult(JSONObject jsonObject) {
                        // A null first response is treated as a network failure: the user sees a
                        // toast and the captcha UI is dismissed, so firstResult keeps its old
                        // value.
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
                        // Parameters for the init request: the trimmed email as name and the
                        // region without its first character, turned into a Map through a JSON
                        // round trip.
                        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                        params.put("name", et_email.getText().toString().trim());
                        params.put("region", tv_region.getText().toString().trim().substring(1));
                        return JSON.parseObject(params.toJSONString(), Map.class);
                    }

                    @Override
                    public boolean gt3SetIsCustom() {
                        return super.gt3SetIsCustom();
                    }

                    @Override
                    public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
                        super.gt3GeetestStatisticsJson(jsonObject);
                    }

                    @Override
                    public void gt3GetDialogResult(String result) {
                        try {
                            // Copies the three geetest_ values from the captcha result into the
                            // stored first response and posts the merged object to kGTValidate. A
                            // successful response is handled like sendCode's success: the dialog
                            // closes, the countdown starts and the send button is disabled.
                            com.alibaba.fastjson.JSONObject puJsonObject = com.alibaba.fastjson.JSONObject.parseObject(firstResult);
                            puJsonObject.put("geetest_challenge", com.alibaba.fastjson.JSONObject.parseObject(result).getString("geetest_challenge"));
                            puJsonObject.put("geetest_validate", com.alibaba.fastjson.JSONObject.parseObject(result).getString("geetest_validate"));
                            puJsonObject.put("geetest_seccode", com.alibaba.fastjson.JSONObject.parseObject(result).getString("geetest_seccode"));
                            HttpEngine.getInstance().create(AccountService.class)
                                    .kGTValidate(puJsonObject)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<String>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A request error closes the captcha and shows the
                                            // exception message as a toast; the send button is not
                                            // touched.
                                            gt3GeetestUtils.gt3Dismiss();
                                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                                        }

                                        @Override
                                        public void onNext(String response) {
                                            gt3GeetestUtils.gt3Dismiss();
                                            mCountDownTimer.start();
                                            verify_send.setEnabled(false);
                                        }
                                    });

                        } catch (Exception e) {
                            // Any exception while parsing or building the request shows the
                            // network toast and closes the captcha.
                            ToastUtil.showLENGTH_SHORT("网络不给力哦~");
                            gt3GeetestUtils.gt3Dismiss();
                        }
                    }

                    @Override
                    public void gt3GetDialogResult(boolean success, String result) {
                        super.gt3GetDialogResult(success, result);
                    }

                    @Override
                    public Map<String, String> gt3SecondResult() {
                        // Builds the second-request body by adding name and region to the first
                        // response and nesting it under "data"; on any exception it dismisses the
                        // captcha and returns an empty map.
                        Map<String, String> map;
                        try {
                            com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(firstResult);
                            params.put("name", et_email.getText().toString().trim());
                            params.put("region", tv_region.getText().toString().trim().substring(1));
                            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                            json.put("data", params);
                            map = JSON.parseObject(json.toJSONString(), Map.class);
                        } catch (Exception e) {
                            gt3GeetestUtils.gt3Dismiss();
                            map = new HashMap<>();
                        }
                        return map;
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
        // Unlike the other calls, the email is passed untrimmed here.
        AccountManager.getInstance().sendCode(et_email.getText().toString(), tv_region.getText().toString().trim().substring(1), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String msg) {
                // Starts the 60 s countdown and disables the button; the email watcher cannot
                // re-enable it while isCounter is true.
                mCountDownTimer.start();
                verify_send.setEnabled(false);
                SDProgressHUD.dismiss(RegisterActivity.this);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showLENGTH_SHORT(msg);
                SDProgressHUD.dismiss(RegisterActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks stop writing to verify_send after the screen is gone.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Restores the button label and enables it, even when the email field is empty.
     */
    private void resetCodeAction() {
        String tip = "获取验证码";
        verify_send.setText(tip);
        verify_send.setEnabled(true);
    }

    /**
     * 短信倒计时
     */
    private boolean isCounter = false;

    /**
     * Counts down on a 990 ms interval and writes the whole seconds left into verify_send;
     * onFinish clears isCounter and restores the button through resetCodeAction.
     */
    private class SMSCountDownTimer extends CountDownTimer {
        private SMSCountDownTimer(long millisInFuture) {
            // The tick interval is 990 ms rather than 1000 ms; onTick adds 15 ms before dividing
            // by 1000 to get the displayed seconds.
            super(millisInFuture, 990);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCounter = true;
            if (verify_send != null) {
                // Example: a tick at 59990 ms shows (59990 + 15) / 1000 = 60, so "60s"; one
                // interval later, 59000 ms shows (59000 + 15) / 1000 = 59, so "59s".
                verify_send.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%ds", (millisUntilFinished + 15) / 1000));
            }
        }

        @Override
        public void onFinish() {
            isCounter = false;
            if (verify_send != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetCodeAction();
                    }
                });
            }
        }

        public void reset() {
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
     * Makes the agreement title open the license page in WebActivity, drawn without underline in
     * the CC_1 color.
     */
    private class ContentClickableSpan extends ClickableSpan {
        public ContentClickableSpan() {

        }

        @Override
        public void onClick(View widget) {
            WebActivity.open(RegisterActivity.this, ServerHelper.getWebAddress("/h5/license"));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Called by the framework each time the span is drawn; the base call is made first so
            // the color and underline set here take effect.
            int currentTextColor = getResources().getColor(R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(currentTextColor);
        }
    }

    /**
     * Checks the trimmed password with StringUtil.checkPassword and shows a format-error toast
     * when it fails.
     */
    public boolean checkPassWord() {
        String passWord = et_password.getText().toString().trim();
        if (StringUtil.checkPassword(passWord)) {
            return true;
        } else {
            ToastUtil.showLENGTH_SHORT("密码格式错误");
        }
        return false;
    }

    /**
     * Reads the verification-code field, not the email field, and rejects it only when it is empty
     * after trimming.
     */
    public boolean checkCode() {
        String email = verify_edit.getText().toString().trim();
        if (email.length() > 0) {
            return true;
        } else {
            ToastUtil.showLENGTH_SHORT("验证码不能为空");
        }
        return false;
    }

    /**
     * Rejects only empty or whitespace-only region text; any other text passes, and callers then
     * drop its first character.
     */
    public boolean checkRegion() {
        String region = tv_region.getText().toString().trim();
        if (TextUtils.isEmpty(region)) {
            ToastUtil.showLENGTH_SHORT("地区错误");
            return false;
        }
        return true;
    }
}
