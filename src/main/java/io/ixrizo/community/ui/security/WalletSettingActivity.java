/*
 * Shows the wallet settings screen and refreshes its binding state on every resume. Each resume
 * sends a wallet query with type "ethereum" and sets the two labels according to whether the
 * returned list has entries. The response is kept in mWalletAddrDataJson, which the ll_eth click
 * later reads to open ETHWalletActivity, either with no address or with the first entry's addr and
 * id. onPause cancels the pending query, so a query only runs while the screen is in the
 * foreground.
 */
package io.ixrizo.community.ui.security;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.wallet.WalletService;
import io.ixrizo.community.json.wallet.WalletAddrDataJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WalletSettingActivity extends BaseActivity {
    @BindView(R.id.tv_eth)
    TextView tv_eth;
    @BindView(R.id.tv_binding)
    TextView tv_binding;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * Last query response. It stays null until the first onNext arrives, so ll_eth taps before
     * then do nothing.
     */
    private WalletAddrDataJson mWalletAddrDataJson;
    /**
     * Subscription for the query started in the latest onResume. It is replaced on each resume and
     * cancelled in onPause.
     */
    private Subscription mSubscription;

    public static void open(Context context) {
        Intent openIntent = new Intent(context, WalletSettingActivity.class);
        context.startActivity(openIntent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wallet_setting;
    }

    @Override
    protected void initViews() {
        tv_title.setText("钱包设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than once in initViews means the labels are reloaded each
        // time the screen returns to the foreground, for example after ETHWalletActivity closes.
        JSONObject object = new JSONObject();
        object.put("type", "ethereum");
        mSubscription = HttpEngine.createAPI(WalletService.class)
                .walletQuery(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WalletAddrDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(WalletAddrDataJson walletAddrDataJson) {
                        mWalletAddrDataJson = walletAddrDataJson;
                        // A null list and an empty list are both shown as unbound.
                        if (mWalletAddrDataJson.list == null || mWalletAddrDataJson.list.isEmpty()) {
                            tv_eth.setText("以太坊钱包");
                            tv_binding.setText("未绑定");
                            tv_binding.setTextColor(getResources().getColor(R.color.CM));
                        } else {
                            tv_eth.setText("绑定钱包");
                            tv_binding.setText("已绑定");
                            tv_binding.setTextColor(getResources().getColor(R.color.CT_3));
                        }
                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSubscription != null) {
            // Unsubscribing stops a late response from reaching onNext after the screen has left
            // the foreground.
            mSubscription.unsubscribe();
        }
    }

    @OnClick({R.id.back, R.id.ll_eth, R.id.ll_security, R.id.ll_help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_eth:
                // With no response yet, the tap is ignored and no wallet screen opens.
                if (mWalletAddrDataJson != null) {
                    if (mWalletAddrDataJson.list == null || mWalletAddrDataJson.list.isEmpty()) {
                        ETHWalletActivity.open(this, null, null);
                    } else {
                        // Only the first list entry is passed on, even when the response holds
                        // several.
                        ETHWalletActivity.open(this, mWalletAddrDataJson.list.get(0).addr, mWalletAddrDataJson.list.get(0).id);
                    }
                }
                break;
            case R.id.ll_security:
                SecurityActivity.open(this);
                break;
            case R.id.ll_help:
                PostDetailActivity.open(this, "5b32fcb0c30bc07e2cabb9e1", false);
                break;
        }
    }
}
