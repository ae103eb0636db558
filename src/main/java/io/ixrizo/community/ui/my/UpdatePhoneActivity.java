/*
 * Changing the account phone number in two stages on the RegisterActivity form: it first checks
 * the current login password, then asks for the new phone, region and verification code.
 * isCheckLoginPwd selects the stage. check() and the done click both branch on it, and a
 * successful password check in reqCheckLoginPwd flips it, swaps the visible rows and keeps the
 * password in pwd for reqUpdatePhone. The done button's selected state, set by check(), gates
 * whether a click sends anything.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.api.account.AccountApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.auth.RegisterActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.SDProgressHUD;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UpdatePhoneActivity extends RegisterActivity implements TextWatcher {
    @BindView(R.id.fl_phone)
    View fl_phone;
    @BindView(R.id.fl_verify_code)
    View fl_verify_code;
    @BindView(R.id.fl_pwd)
    View fl_pwd;

    /**
     * True during the password stage; set to false only after the server accepts the password, and
     * never set back.
     */
    private AccountApi accountApi = new AccountApi();
    private boolean isCheckLoginPwd = true;
    /**
     * Password accepted in the first stage, sent again with the phone update.
     */
    private String pwd;

    public static void open(Context context) {
        Intent intent = new Intent(context, UpdatePhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // The phone and code rows start hidden so only the password row is visible in the first
        // stage.
        fl_phone.setVisibility(View.GONE);
        fl_verify_code.setVisibility(View.GONE);

        // The runnable runs 300 ms after initViews returns, so its disabling of verify_send
        // happens after super.initViews has already run.
        et_password.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showSoftInput(et_password, UpdatePhoneActivity.this);
                verify_send.setEnabled(false);
            }
        }, 300);
        super.initViews();
        tv_title.setText("验证密码");
        et_password.setHint("请输入原密码");
        // All three fields share this watcher, so any edit re-runs check() for the current stage.
        et_email.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
        verify_edit.addTextChangedListener(this);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless check() has selected the button. In the second stage
                // the inherited checks run in order and stop at the first that fails.
                if (tv_done.isSelected()) {
                    if (isCheckLoginPwd) {
                        if (checkPassWord()) {
                            reqCheckLoginPwd();
                        }
                    } else {
                        if (checkCode() && checkPassWord() && checkRegion()) {
                            reqUpdatePhone();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        check();
    }

    private void check() {
        if (isCheckLoginPwd) {
            // First stage: the button is selected when the trimmed password is non-empty, e.g. "
            // " leaves it unselected.
            boolean unableCommit = TextUtils.isEmpty(et_password.getText().toString().trim());
            tv_done.setSelected(!unableCommit);
            tv_done.setEnabled(true);
        } else {
            boolean uncheckPhone = TextUtils.isEmpty(et_email.getText().toString().trim());
            boolean uncheckCode = TextUtils.isEmpty(verify_edit.getText().toString().trim());
            //手机号和验证码都填写后才选中完成按钮，有手机号时才可发送验证码
            if (uncheckPhone || uncheckCode) {
                tv_done.setSelected(false);
            } else {
                tv_done.setSelected(true);
                tv_done.setEnabled(true);
            }
            verify_send.setEnabled(!uncheckPhone);
        }
    }

    /**
     * 校验验证密码
     */
    private void reqCheckLoginPwd() {
        SDProgressHUD.showProgressHUB(this);
        // Stored before the request so reqUpdatePhone can send the same password after the stage
        // switch.
        pwd = et_password.getText().toString().trim();
        accountApi.checkLoginPwd(pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss(UpdatePhoneActivity.this);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        SDProgressHUD.dismiss(UpdatePhoneActivity.this);
                        // Switches to the second stage: the button is deselected until check()
                        // runs on the next edit, the phone and code rows appear and the password
                        // row is hidden.
                        isCheckLoginPwd = false;
                        tv_done.setSelected(false);
                        tv_title.setText("设置新手机号");
                        et_email.setHint("请输入新的手机号");
                        fl_phone.setVisibility(View.VISIBLE);
                        fl_verify_code.setVisibility(View.VISIBLE);
                        et_email.requestFocus();
                        fl_pwd.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 修改手机号
     */
    private void reqUpdatePhone() {
        SDProgressHUD.showProgressHUB(this);
        //tv_region 的区号前带 +，需要去掉
        accountApi.updatePhone(et_email.getText().toString().trim(), tv_region.getText().toString().trim().substring(1), pwd, verify_edit.getText().toString().trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDProgressHUD.dismiss(UpdatePhoneActivity.this);
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    // On success the screen closes; on error the exception message is shown and
                    // the user can try again.
                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        SDProgressHUD.dismiss(UpdatePhoneActivity.this);
                        ToastUtil.showLENGTH_SHORT("修改成功");
                        finish();
                    }
                });
    }
}
