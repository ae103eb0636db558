/*
 * Lets the user enter, scan or edit an Ethereum wallet address and send it to the wallet service.
 * The "addr" and "id" extras given to open set the mode. With no address, the add button shows and
 * addWallet posts a new record. With an address, the option button shows and updateAddr posts the
 * edit with the stored id. The field can be filled by typing, by a QR scan started after a camera
 * and storage permission check and returned through onActivityResult, or by a QRCodeEvent
 * delivered on the main thread. Either request closes the screen on success and toasts the error
 * message on failure.
 */
package io.ixrizo.community.ui.security;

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

import cn.galbelor.aop.permission.CheckPermission;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionListener;
import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.ixrizo.community.R;
import io.ixrizo.community.api.wallet.WalletService;
import io.ixrizo.community.event.QRCodeEvent;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ETHWalletActivity extends BaseActivity {
    @BindView(R.id.et_address)
    EditText mEtAddress;
    @BindView(R.id.tv_add)
    TextView mTvAdd;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_option)
    TextView mTvOption;

    /**
     * Address and record id read from the launch intent in initViews; id is only sent by
     * updateAddr.
     */
    private String addr;
    private String id;

    /**
     * Entry point for callers: pass a null or empty addr to open in add mode, or an existing
     * address and its id to open in edit mode.
     */
    public static void open(Context context, String addr, String id) {
        Intent intent = new Intent(context, ETHWalletActivity.class);
        intent.putExtra("addr", addr);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_eth_add;
    }

    @Override
    protected void initViews() {
        addr = getIntent().getStringExtra("addr");
        id = getIntent().getStringExtra("id");
        // TextUtils.isEmpty treats both null and "" as empty, so a missing extra also selects add
        // mode.
        if (TextUtils.isEmpty(addr)) {
            mTvAdd.setVisibility(View.VISIBLE);
            mTvOption.setVisibility(View.GONE);
        } else {
            mTvAdd.setVisibility(View.GONE);
            mTvOption.setVisibility(View.VISIBLE);
            mEtAddress.setText(addr);
            // Moves the cursor to the end of the prefilled text; after a 42-character address the
            // selection index is 42.
            mEtAddress.setSelection(mEtAddress.getText().length());
        }
        mTvTitle.setText("以太坊钱包");

        mEtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button's selected state serves as its enabled flag. Whitespace-only
                // input such as "   " trims to length 0 and deselects it, and onClick ignores
                // tv_add taps while it is not selected.
                if (s.toString().trim().length() == 0) {
                    mTvAdd.setSelected(false);
                } else {
                    mTvAdd.setSelected(true);
                }
            }
        });
    }

    /**
     * Runs on the main thread because it writes to the EditText; empty or null scan content only
     * shows a toast and leaves the field unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void qrCode(QRCodeEvent event) {
        if (TextUtils.isEmpty(event.content)) {
            ToastUtil.show("不能识别二维码");
        } else {
            mEtAddress.setText(event.content);
            mEtAddress.setSelection(mEtAddress.getText().length());
        }
    }


    @OnClick({R.id.back, R.id.iv_scan, R.id.tv_add, R.id.tv_option})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_option:
                // Edit mode checks the trimmed text here directly, since the text watcher only
                // drives the add button's state.
                if (mEtAddress.getText().toString().trim().length() > 0) {
                    updateAddr();
                } else {
                    ToastUtil.showLENGTH_SHORT("地址不能为空");
                }
                break;
            case R.id.tv_add:
                if (mTvAdd.isSelected()) {
                    addWallet();
                }
                break;
            case R.id.iv_scan:
                // Both camera and external storage permissions are requested; the scan starts only
                // from permissionGranted, and a denial does nothing in this class.
                PermissionItem permissionItem = new PermissionItem("android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE").
                        settingText("去设置").
                        deniedMessage("开启以下权限才能扫描二维码").
                        runIgnorePermission(false).
                        needGotoSetting(true);

                CheckPermission.instance(this).check(permissionItem, new PermissionListener() {
                    @Override
                    public void permissionGranted() {
                        // Starts the zxing scanner with BHCaptureActivity as the capture screen
                        // and the beep off; the result comes back through onActivityResult.
                        IntentIntegrator intentIntegrator = new IntentIntegrator(ETHWalletActivity.this);
                        intentIntegrator.setCaptureActivity(BHCaptureActivity.class);
                        intentIntegrator.setBeepEnabled(false);
                        intentIntegrator.initiateScan();
                    }

                    @Override
                    public void permissionDenied() {

                    }
                });
                break;
        }
    }

    private void updateAddr() {
        // The body carries the trimmed address, the fixed type "ethereum" and the record id from
        // the intent, which is null if none was passed.
        JSONObject object = new JSONObject();
        object.put("addr", mEtAddress.getText().toString().trim());
        object.put("type", "ethereum");
        object.put("id", id);
        HttpEngine.createAPI(WalletService.class)
                .walletUpdate(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    // Success closes the activity; on error it stays open so the user can correct
                    // the address and retry.
                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        ToastUtil.show("绑定成功");
                        finish();
                    }
                });
    }

    /**
     * Same request body as updateAddr but without the id; only reached while the add button is
     * selected, that is, while the trimmed text is non-empty.
     */
    private void addWallet() {
        JSONObject object = new JSONObject();
        object.put("addr", mEtAddress.getText().toString().trim());
        object.put("type", "ethereum");
        HttpEngine.createAPI(WalletService.class)
                .walletAdd(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        ToastUtil.show("绑定成功");
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, so those
        // results go to the superclass instead.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // Null content means the scan was cancelled, and the field keeps its current text.
            if (scanResult.getContents() != null) {
                mEtAddress.setText(scanResult.getContents());
                mEtAddress.setSelection(mEtAddress.getText().length());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
