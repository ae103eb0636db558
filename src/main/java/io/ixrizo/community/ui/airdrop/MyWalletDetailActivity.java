/*
 * Shows one coin wallet, identified by the "wid" intent extra, with its name, balance and
 * description. The wallet is loaded on each onResume, and the request is cancelled in onPause. The
 * option button in the title bar opens the withdrawal history for this wallet, passing the coin
 * name taken from the last response. The withdraw button acts only when selected, and the response
 * selects it only when the balance parses to a positive number.
 */
package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.json.airdrop.CoinIntroJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 资产详情
 */
public class MyWalletDetailActivity extends BaseActivity {
    @BindView(R.id.nav_bar)
    View nav_layout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_option)
    TextView tv_option;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_withdraw_coin)
    TextView tv_withdraw_coin;
    @BindView(R.id.tv_desc)
    TextView tv_desc;

    private String wid;
    private AirDropApi airDropApi;
    private Subscription detailSubscription;
    private String cname;

    /**
     * The wallet id travels as the "wid" extra and is read back in initViews.
     */
    public static void open(Context context, String wid) {
        Intent intent = new Intent(context, MyWalletDetailActivity.class);
        intent.putExtra("wid", wid);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_wallet_detail;
    }

    @Override
    protected void initViews() {
        // If the activity is started without the extra, wid is null and is passed on as null to
        // coinDetail and to the screens this one opens.
        wid = getIntent().getStringExtra("wid");
        airDropApi = new AirDropApi();

        tv_title.setText(getResources().getString(R.string.airdrop_asset_detail));
        tv_option.setText(getResources().getString(R.string.airdrop_coin_withdraw_history));
        tv_option.setTextColor(getResources().getColor(R.color.CT_1));
        tv_option.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchMyCoinDetail();
    }

    @Override
    protected void onPause() {
        // Cancelling on pause pairs with fetching on resume, so a response that arrives while the
        // screen is paused is not applied. The field is nulled so no stale handle remains.
        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
            detailSubscription = null;
        }
        super.onPause();
    }

    @OnClick({R.id.back, R.id.tv_option, R.id.tv_withdraw_coin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_option:
                // cname stays null until the first response arrives, so a tap before then passes
                // null as the coin name.
                CoinWithdrawHistoryActivity.open(this, wid, cname);
                ReportManager.getInstance().clickWithdrawHistory(wid);
                break;
            case R.id.tv_withdraw_coin:
                // Selection acts as the enabled flag here; a tap while the balance is not positive
                // does nothing.
                if (tv_withdraw_coin.isSelected()) {
                    CoinWithdrawApplyActivity.open(this, wid);
                    ReportManager.getInstance().clickWithdraw(wid);
                }
                break;
        }
    }

    private void fetchMyCoinDetail() {
        // Starts a fresh request without cancelling one first, because the request from the
        // previous resume was already cancelled and cleared in onPause.
        detailSubscription = airDropApi.coinDetail(wid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CoinIntroJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(CoinIntroJson coinIntroJson) {
                        cname = coinIntroJson.cname;
                        tv_name.setText(coinIntroJson.cname);
                        tv_count.setText(coinIntroJson.coin_num);
                        Double coin;
                        // coin_num arrives as a string, so "12.5" parses to 12.5 and enables
                        // withdrawal, while "0" or a non-numeric value leads to 0 and disables it.
                        try {
                            coin = Double.parseDouble(coinIntroJson.coin_num);
                        } catch (NumberFormatException e) {
                            coin = Double.valueOf(0);
                        }
                        tv_withdraw_coin.setSelected(coin > 0);
                        tv_desc.setText(coinIntroJson.intro);
                    }
                });
    }
}
