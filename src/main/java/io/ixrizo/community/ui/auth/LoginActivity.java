/*
 * Collects an email, password and region, checks them and hands them to AccountManager.login, then
 * routes the user by the origin code passed in the launching intent. The static open methods start
 * the screen with that code and, optionally, a LoginSuccessCallback kept in a static field shared
 * by every instance. That field is cleared after it fires and in onDestroy. A successful login
 * either opens MainActivity for the guide origin, or posts LoginStateChangeEvent, fires the
 * callback and closes. A FinishLoginEvent delivered on the main thread also fires the callback and
 * closes the screen.
 */
package io.ixrizo.community.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.picker.RegionPicker;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.SDProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key holding one of the FROM_ constants; initViews reads it into mCode, falling
     * back to 0 when absent.
     */
    public static final String KEY_FROM = "from";
    public static final int FROM_GUIDE = 1;
    public static final int FROM_CREATE = 2;
    public static final int FROM_DETAIL = 3;
    public static final int FROM_MEMBER = 4;
    public static final int FROM_ME = 5;
    public static final int FROM_MAIN = 6;
    public static final int FROM_WEB = 7;
    /**
     * Matched in onActivityResult to accept only the RegionPicker result.
     */
    public static final int REQUEST_CODE_REGION = 704;

    /**
     * Static so it outlives the open call until the launched screen uses it; each use nulls it
     * right after calling it, so a stored callback runs at most once.
     */
    private static LoginSuccessCallback successCallback;

    @BindView(R.id.et_email)
    public EditText et_email;

    @BindView(R.id.et_password)
    public EditText et_password;

    @BindView(R.id.tv_region)
    TextView tv_region;

    @BindView(R.id.login)
    TextView login;

    @BindView(R.id.tv_option)
    TextView tv_option;

    /**
     * Origin code from the intent; only FROM_GUIDE changes the success path, and every other value
     * is just forwarded to RegisterActivity.
     */
    private int mCode;
    /**
     * Latest field texts kept by the watchers; both start null, which TextUtils.isEmpty treats as
     * empty, so the login button stays disabled until both fields have been typed into.
     */
    String email;
    String pwd;

    public static void open(Context context, int code) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_FROM, code);
        context.startActivity(intent);
    }

    /**
     * A later call replaces any callback that has not yet been used.
     */
    public static void open(Context context, int code, LoginSuccessCallback loginSuccessCallback) {
        successCallback = loginSuccessCallback;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_FROM, code);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        mCode = getIntent().getIntExtra(KEY_FROM, 0);
        // The keyboard for the email field is shown from a runnable posted with a 300 ms delay
        // rather than at once.
        et_email.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_email, LoginActivity.this);
            }
        }, 300);
        login.setEnabled(false);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher stores its own text and then re-tests both, so clearing either
                // field after both were filled disables and deselects the button again.
                email = s.toString();
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
                    login.setSelected(true);
                    login.setEnabled(true);
                } else {
                    login.setSelected(false);
                    login.setEnabled(false);
                }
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
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
                    login.setSelected(true);
                    login.setEnabled(true);
                } else {
                    login.setSelected(false);
                    login.setEnabled(false);
                }
            }
        });
    }

    /**
     * Runs on the main thread for each posted FinishLoginEvent; it fires any stored callback and
     * closes, even if this screen did not perform the login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(FinishLoginEvent event) {
        if (event != null) {
            if (successCallback != null) {
                successCallback.loginSuccess();
                successCallback = null;
            }
            finish();
        }
    }

    @OnClick({R.id.back, R.id.forget, R.id.login, R.id.tv_region, R.id.tv_option})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget:
                // Opens RegisterActivity in mode 2, forwarding the origin code.
                RegisterActivity.open(this, 2, mCode);
                break;
            case R.id.tv_region:
                Intent intent = new Intent(this, RegionPicker.class);
                startActivityForResult(intent, REQUEST_CODE_REGION);
                break;
            case R.id.login:
                // Short-circuit order checks the region, and shows its toast, only after the
                // password passes; checkRegion's non-empty guarantee keeps substring(1) from
                // throwing.
                if (checkPassWord() && checkRegion()) {
                    SDProgressHUD.showProgressHUB(this);
                    // region code is sent without its leading character
                    AccountManager.getInstance().login(et_email.getText().toString().trim(),
                            et_password.getText().toString().trim(),
                            tv_region.getText().toString().trim().substring(1), new AccountManager.AccountCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    SDProgressHUD.dismiss(LoginActivity.this);
                                    // The guide origin opens MainActivity and sets the preference
                                    // flag, but posts no LoginStateChangeEvent, fires no callback
                                    // and leaves this screen open.
                                    if (mCode == FROM_GUIDE) {
                                        MainActivity.open(LoginActivity.this);
                                        AppInstances.getCommonPreference().edit().putBoolean("key_is_guide_follow", true).apply();
                                    } else {
                                        // Other origins notify subscribers of the login change,
                                        // fire the stored callback once and close.
                                        EventBus.getDefault().post(new LoginStateChangeEvent());
                                        if (successCallback != null) {
                                            successCallback.loginSuccess();
                                            successCallback = null;
                                        }
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    // On failure the screen stays open and shows the message from
                                    // AccountManager.
                                    SDProgressHUD.dismiss(LoginActivity.this);
                                    ToastUtil.showLENGTH_SHORT(msg);
                                }
                            });
                }
                break;
            case R.id.tv_option:
                // Opens RegisterActivity in mode 1, forwarding the origin code.
                RegisterActivity.open(this, 1, mCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful RegionPicker result is used; an empty code keeps the current region
        // text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGION) {
            String cCode = data.getStringExtra("kRegionCode");

            if (!TextUtils.isEmpty(cCode)) {
                tv_region.setText(cCode);
            }
        }
    }

    /**
     * The trimmed password goes to StringUtil.checkPassword; a failure shows a toast and returns
     * false.
     */
    private boolean checkPassWord() {
        String passWord = et_password.getText().toString().trim();
        boolean result;
        if (StringUtil.checkPassword(passWord)) {
            result = true;
        } else {
            ToastUtil.showLENGTH_SHORT("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef");
            result = false;
        }
        return result;
    }

    /**
     * Only an empty trimmed region text fails, with a toast; any other text passes.
     */
    private boolean checkRegion() {
        String region = tv_region.getText().toString().trim();
        boolean result;
        if (TextUtils.isEmpty(region)) {
            ToastUtil.showLENGTH_SHORT("\u5730\u533a\u9519\u8bef");
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback so it is not kept beyond this screen, even when login never
        // succeeded.
        successCallback = null;
        super.onDestroy();
    }
}
