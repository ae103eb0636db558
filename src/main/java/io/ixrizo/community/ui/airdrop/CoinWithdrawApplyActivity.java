/*
 * Shows a withdrawal form for one airdropped coin, identified by the wid extra, and submits the
 * request through AirDropApi. initViews loads the coin's limits, balance and fee, and only then
 * enables the amount field. Two text watchers keep the apply button's selected state, which acts
 * as its enabled flag, and the fee-adjusted transfer preview in step with the inputs. Tapping
 * apply checks the amount and stores it in the input field, then sends it at once, opens a
 * password bottom sheet, or runs fingerprint authentication; each of these paths ends in apply().
 * A successful submission saves the password hash for later fingerprint use and closes the screen.
 */
package io.ixrizo.community.ui.airdrop;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.airdrop.WithdrawInfoJson;
import io.ixrizo.community.network.exception.ClientErrorException;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.StringUtil;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.TypeFaceInstances;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Activity that holds the form views bound by ButterKnife, the two confirmation dialogs and the
 * subscription to the withdrawal info request.
 */
public class CoinWithdrawApplyActivity extends BaseActivity {
    /**
     * Withdrawal id read from the intent extra written by open(); it goes with both the info
     * request and the apply request, and with the click report.
     */
    private String wid;
    private AirDropApi airDropApi;
    @BindView(R.id.et_count)
    EditText et_count;
    /**
     * Coin limits, balance, fee and precision from the server; null until the info request
     * delivers, and every check that reads it is skipped while it is null.
     */
    private WithdrawInfoJson mWithdrawInfoJson;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_unit)
    TextView tv_unit;
    @BindView(R.id.tv_apply)
    TextView tv_apply;
    @BindView(R.id.tv_use_count)
    TextView tv_use_count;
    @BindView(R.id.et_address)
    EditText et_address;
    @BindView(R.id.et_address_other)
    EditText et_address_other;
    @BindView(R.id.tv_withdraw_too_much)
    TextView tv_withdraw_too_much;
    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    @BindView(R.id.tv_tip1)
    TextView tv_tip1;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;
    @BindView(R.id.tv_tip3)
    TextView tv_tip3;
    @BindView(R.id.tv_charge)
    TextView tv_charge;
    @BindView(R.id.tv_transfer_count)
    TextView tv_transfer_count;
    /**
     * Bottom sheet that asks for the withdrawal password; shown when fingerprint use is off or
     * unavailable, and again when the server rejects an apply with code -1101.
     */
    private BottomSheetDialog dialog;
    @BindView(R.id.tv_withdraw_all)
    TextView tv_withdraw_all;

    private FingerprintManager fingerprintManager;
    /**
     * Cancelled when the fingerprint dialog is dismissed or the activity is destroyed; a cancelled
     * signal cannot be reused, so finger() creates a new one for each attempt.
     */
    private android.os.CancellationSignal cancellationSignal;

    /**
     * Small centred dialog shown while the fingerprint sensor is listening; dismissing it stops
     * the scan through its dismiss listener.
     */
    private AlertDialog fingerDialog;

    /**
     * Kept so onDestroy can unsubscribe and the info callback no longer writes to the views of a
     * destroyed activity.
     */
    private Subscription infoSubscription;

    /**
     * Starts this screen for one withdrawal; initViews reads the same "wid" key back.
     */
    public static void open(Context context, String wid) {
        Intent intent = new Intent(context, CoinWithdrawApplyActivity.class);
        intent.putExtra("wid", wid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_coin_withdraw_apply;
    }

    @Override
    protected void initViews() {
        wid = getIntent().getStringExtra("wid");
        // Stays disabled until onNext below has stored the withdrawal info, so amounts are
        // normally typed only once limits and balance are known.
        et_count.setEnabled(false);
        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The apply button counts as enabled only while both address and amount are
                // non-blank after trimming; et_address_other is not checked.
                if (s.toString().trim().length() > 0 && et_count.getText().toString().trim().length() > 0) {
                    tv_apply.setSelected(true);
                } else {
                    tv_apply.setSelected(false);
                }
            }
        });

        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the address watcher, run from the amount side so that typing in
                // either field updates the button.
                if (s.toString().trim().length() > 0 && et_address.getText().toString().trim().length() > 0) {
                    tv_apply.setSelected(true);
                } else {
                    tv_apply.setSelected(false);
                }
                if (s.toString().trim().length() > 0) {
                    try {
                        // Text that does not parse, such as "1.2.3", throws here; the catch shows
                        // a format error toast and leaves the previous preview in place.
                        double input = Double.parseDouble(s.toString());
                        if (null != mWithdrawInfoJson) {
                            // Over balance: with coin_num_f 5 and an input of 6, the balance and
                            // withdraw-all labels are hidden and the warning is shown, and the
                            // return skips the preview and font change.
                            if (input > mWithdrawInfoJson.coin_num_f) {
                                tv_use_count.setVisibility(View.GONE);
                                tv_withdraw_all.setVisibility(View.GONE);
                                tv_withdraw_too_much.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                tv_use_count.setVisibility(View.VISIBLE);
                                tv_withdraw_all.setVisibility(View.VISIBLE);
                                tv_withdraw_too_much.setVisibility(View.GONE);
                            }

                            // Preview of what arrives after the fee: an input of 10 with a fee of
                            // 0.5 shows 9.5 plus the coin name, formatted to coin_num_precision.
                            // An input of 0.3 would go negative, so "0" is shown, without the
                            // name.
                            if ((input - mWithdrawInfoJson.withdraw_service_coin_num_f) < 0) {
                                tv_transfer_count.setText("0");
                            } else {
                                tv_transfer_count.setText(BHUtils.getCoin((input - mWithdrawInfoJson.withdraw_service_coin_num_f), mWithdrawInfoJson.coin_num_precision) + mWithdrawInfoJson.cname);
                            }
                        }
                        // Non-empty amounts get the larger size and the TypeFaceInstances
                        // typeface; the else branch restores the hint style and clears the
                        // over-balance warning.
                        et_count.setTextSize(27);
                        et_count.setTypeface(TypeFaceInstances.getInstances().getTypeface(3));
                    } catch (Exception e) {
                        ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.airdrop_withdraw_text_error));
                    }
                } else {
                    et_count.setTextSize(15);
                    et_count.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tv_use_count.setVisibility(View.VISIBLE);
                    tv_withdraw_all.setVisibility(View.VISIBLE);
                    tv_withdraw_too_much.setVisibility(View.GONE);
                }
            }
        });

        airDropApi = new AirDropApi();
        // Requests the withdrawal info once; results arrive on the main thread because onNext
        // writes to views.
        infoSubscription = airDropApi.
                getWithdrawInfo(wid).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<WithdrawInfoJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the amount field stays disabled and only the error message is
                        // shown.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(WithdrawInfoJson withdrawInfoJson) {
                        // Stored first so the watchers and the onClick checks can use it once
                        // et_count is enabled below.
                        mWithdrawInfoJson = withdrawInfoJson;
                        tv_title.setText(getResources().getString(R.string.airdrop_withdraw_title, withdrawInfoJson.cname));
                        et_count.setHint(getResources().getString(R.string.airdrop_withdraw_count_tip, withdrawInfoJson.withdraw_min_coin_num_f));
                        tv_unit.setText(withdrawInfoJson.cname);
                        tv_use_count.setText(getResources().getString(R.string.airdrop_use_count, BHUtils.getCoin(withdrawInfoJson.coin_num_f, withdrawInfoJson.coin_num_precision)));
                        tv_charge.setText(BHUtils.getCoin(withdrawInfoJson.withdraw_service_coin_num_f, withdrawInfoJson.coin_num_precision) + mWithdrawInfoJson.cname);
                        et_count.setEnabled(true);
                        tv_tip1.setText(getResources().getString(R.string.airdrop_withdraw_unit, withdrawInfoJson.withdraw_min_coin_num_f + withdrawInfoJson.cname));
                        // info_h5 is rendered as HTML markup; withdraw_tips fills the third tip
                        // and, when non-empty, also becomes the hint of the extra address field.
                        tv_tip2.setText(Html.fromHtml(withdrawInfoJson.info_h5));
                        tv_tip3.setText(withdrawInfoJson.withdraw_tips);

                        if (!TextUtils.isEmpty(withdrawInfoJson.withdraw_tips)) {
                            et_address_other.setHint(withdrawInfoJson.withdraw_tips);
                        }
                    }
                });

        scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll area hides the keyboard; returning false lets the
                // ScrollView still scroll.
                UIUtils.hideSoftInput(CoinWithdrawApplyActivity.this);
                return false;
            }
        });

        // FingerprintManager exists from API 23; below that both fields stay null and the
        // fingerprint checks return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            cancellationSignal = new CancellationSignal();
        }
        initDialog();

        // Built once and reused; its dismiss listener cancels the current scan whether it closes
        // after success, after an error or by the user.
        fingerDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_finger, null);
        fingerDialog.setView(view);
        fingerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                }
            }
        });
    }

    /**
     * Window attributes are set after show(), once the dialog window exists: 200dp wide, wrapped
     * height, centred, with no dimming behind and a transparent background.
     */
    private void showFingerDialog() {
        if (fingerDialog != null) {
            fingerDialog.show();
            WindowManager.LayoutParams layoutParams = fingerDialog.getWindow().getAttributes();
            layoutParams.width = UIUtils.dpToPx(200);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = 0;
            fingerDialog.getWindow().setAttributes(layoutParams);
            fingerDialog.getWindow().setBackgroundDrawableResource(R.drawable.scrollbar_transparent);
        }
    }

    /**
     * Builds the password sheet once; input is limited to 20 characters and cleared whenever the
     * sheet closes, so each opening starts empty.
     */
    private void initDialog() {
        dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_pwd, null);
        final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        dialog.setContentView(view);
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
                // A blank password only shows a toast. Otherwise the trimmed text is hashed to MD5
                // hex and sent with the amount that onClick saved in input. The sheet stays open
                // until a successful request finishes the activity.
                if (et_pwd.getText().toString().trim().length() == 0) {
                    ToastUtil.showLENGTH_SHORT("请输入密码");
                } else {
                    apply(input, StringUtil.toMD5Hex(et_pwd.getText().toString().trim()));
                }
            }
        });
    }


    /**
     * Amount parsed on the last apply tap; it is kept in a field because the password sheet and
     * fingerprint callbacks call apply() later, after onClick has returned.
     */
    double input = 0;

    @OnClick({R.id.back, R.id.tv_apply, R.id.tv_withdraw_all})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply:
                // Taps are ignored unless both address and amount are filled.
                if (tv_apply.isSelected()) {
                    try {
                        input = Double.parseDouble(et_count.getText().toString().trim());
                        if (null != mWithdrawInfoJson) {
                            //提币下限校验  < 则需要toast提示并return
                            if (mWithdrawInfoJson.withdraw_min_coin_num_f > input) {
                                ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.airdrop_withdraw_failed));
                                return;
                            }
                            //拥有代币数量效验 < 则toast提币数量不足并return
                            if (mWithdrawInfoJson.coin_num_f < input) {
                                ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.airdrop_withdraw_failed1));
                                return;
                            }
                        }

                        // Accounts with a withdrawal password confirm by fingerprint when
                        // key_is_use_finger is set, otherwise by typing the password; accounts
                        // without one send a null password straight away.
                        if (AccountManager.getInstance().getAccount().getHasPwd()) {
                            boolean isFinger = AppInstances.getCommonPreference().getBoolean("key_is_use_finger", false);
                            if (isFinger) {
                                // The dialog is shown before the capability check, so checkFinger
                                // closes it again when the device cannot scan.
                                showFingerDialog();
                                checkFinger();
                            } else {
                                if (dialog != null) {
                                    dialog.show();
                                }
                            }
                        } else {
                            apply(input, null);
                        }
                    } catch (Exception e) {
                        // Reached when the amount does not parse as a double.
                        ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.airdrop_withdraw_text_error));
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_withdraw_all:
                if (mWithdrawInfoJson != null) {
                    // Fills in the whole balance at the coin's precision and moves the cursor to
                    // the end; the amount watcher then refreshes the preview and the button state.
                    et_count.setText(BHUtils.getCoin(mWithdrawInfoJson.coin_num_f, mWithdrawInfoJson.coin_num_precision));
                    et_count.setSelection(et_count.getText().length());
                }
                break;

        }
    }

    /**
     * Starts a scan only when the device has a sensor and at least one enrolled fingerprint.
     * Otherwise it falls back to the password sheet and closes the fingerprint dialog, whose
     * dismiss listener cancels the signal.
     */
    private void checkFinger() {


        if (isHardwareDected() && isFingerOpen()) {
            finger();
        } else {
            ToastUtil.showLENGTH_SHORT("不支持指纹");
            if (dialog != null) {
                dialog.show();
            }
            if (fingerDialog != null) {
                fingerDialog.dismiss();
            }
        }
    }

    /**
     * A fresh manager and signal on every call, because an earlier dismiss may already have
     * cancelled the previous signal; the scan uses no crypto object and default flags.
     */
    private void finger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors end the attempt: the system message is shown and the dialog closed,
                    // with no fallback to the password sheet.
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

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    if (fingerDialog != null) {
                        fingerDialog.dismiss();
                    }
                    ToastUtil.showLENGTH_SHORT("验证成功");
                    // Sends the hash saved by the last successful apply; it is read only for
                    // accounts with a password and stays null if none was saved.
                    String pwd = null;
                    if (AccountManager.getInstance().getAccount().getHasPwd()) {
                        pwd = AppInstances.getCommonPreference().getString("key_withdraw_pwd", null);
                    }
                    apply(input, pwd);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A non-matching finger keeps the scan running, so the user can try again
                    // without reopening the dialog.
                    ToastUtil.showLENGTH_SHORT("指纹不匹配，请重试");
                }
            }, null);
        }
    }


    /**
     * False below API 23 and whenever the query throws, for example when no fingerprint service
     * was obtained and the manager is null.
     */
    private Boolean isHardwareDected() {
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
     * True only when at least one fingerprint is enrolled, with the same false fallbacks as
     * isHardwareDected.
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

    private Boolean isOpenCloseScreen() {
        try {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            return mKeyguardManager.isKeyguardSecure();
        } catch (Exception e) {
            return false;
        }
    }


    private void apply(double input, final String pwd) {
        // Sends the amount, the trimmed address, the password hash (null when the account has
        // none) and the trimmed second address; results come back on the main thread.
        airDropApi.airDropWithdrawApply(wid,
                input,
                et_address.getText().toString().trim(),
                pwd,
                et_address_other.getText().toString().trim()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Client error code -1101 reopens the password sheet; every error,
                        // including that one, also shows its message.
                        if (e instanceof ClientErrorException) {
                            ClientErrorException clientError = (ClientErrorException) e;
                            if (clientError.errCode() == -1101 && null != dialog) {
                                dialog.show();
                            }
                        }
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        // Saves the hash that was used so a later fingerprint confirmation can
                        // send it; putting null, as for accounts without a password or when no
                        // hash was saved, removes the key.
                        AppInstances.getCommonPreference().edit().putString("key_withdraw_pwd", pwd).apply();
                        ToastUtil.show(getResources().getString(R.string.airdrop_withdraw_success));
                        // finish() only schedules the close, so the click report below still runs
                        // with wid.
                        finish();
                        ReportManager.getInstance().clickWithdrawApply(wid);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the info request and any fingerprint scan still running when the screen goes away.
        if (infoSubscription != null) {
            infoSubscription.unsubscribe();
        }
        if (cancellationSignal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cancellationSignal.cancel();
        }
    }
}
