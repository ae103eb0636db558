/*
 * Shows the user's wallets: a header with the PVT balance, a badge dot and a total value in CNY,
 * above a list of other coin wallets filled from one network call. Pull-to-refresh and load-more
 * are off, and the data is reloaded on every onResume, so coming back from the PVT or settings
 * screens shows fresh figures. Only one wallet request is kept at a time: each fetch unsubscribes
 * the previous one, and onDestroy cancels the last one. On failure the empty view shows an error,
 * and tapping it retries the fetch.
 */
package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.support.statusbar.StatusBarCompat;

import io.ixrizo.community.R;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.json.airdrop.CoinIntroDataJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.my.reward.MyPvtActivity;
import io.ixrizo.community.ui.security.WalletSettingActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHBottomItemDecoration;
import io.ixrizo.community.widget.EmptyView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {
    @BindView(R.id.nav_layout)
    View nav_layout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    private TextView tv_pvt_asset;
    private TextView tv_not_pvt_asset;
    private View pvt_red_dot_in_wallet;
    private MyWalletAdapter adapter;
    private AirDropApi airDropApi;
    /**
     * Holds the latest wallet request so it can be cancelled before a new one starts or when the
     * activity is destroyed.
     */
    private Subscription walletSubscription;

    public static void open(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.CM));
        airDropApi = new AirDropApi();

        adapter = new MyWalletAdapter(this);
        refreshLayout.getRecyclerView().addItemDecoration(new BHBottomItemDecoration());
        // Both gestures are off, so the list changes only through fetchMyWallet.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAdapter(adapter);

        // The RecyclerView is passed as parent with attachToRoot false, so the header gets
        // matching layout params while the adapter, not the inflater, adds it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_my_wallet_header, refreshLayout.getRecyclerView(), false);
        tv_pvt_asset = (TextView) headerView.findViewById(R.id.tv_pvt_asset);
        tv_not_pvt_asset = (TextView) headerView.findViewById(R.id.tv_not_pvt_asset);
        pvt_red_dot_in_wallet = headerView.findViewById(R.id.pvt_red_dot_in_wallet);
        headerView.findViewById(R.id.ll_pvt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPvtActivity.open(MyWalletActivity.this);
                ReportManager.getInstance().clickPVTWallet();
            }
        });
        adapter.addHeaderView(headerView);
    }

    @OnClick({R.id.back, R.id.tv_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_setting:
                WalletSettingActivity.open(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, not only once in initViews, keeps the figures current after
        // the other screens return.
        fetchMyWallet();
    }

    @Override
    protected void onDestroy() {
        if (walletSubscription != null) {
            walletSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void fetchMyWallet() {
        // Cancels the previous request so an older response cannot arrive after a newer one and
        // overwrite it.
        if (walletSubscription != null) {
            walletSubscription.unsubscribe();
        }
        walletSubscription = airDropApi.getMyAllWallets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CoinIntroDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.showError(new EmptyView.OnErrorClickListener() {
                            @Override
                            public void onErrorClick() {
                                // Retrying calls the full fetch again, which also drops the failed
                                // subscription.
                                fetchMyWallet();
                            }
                        });
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(CoinIntroDataJson coinIntroDataJson) {
                        String cny;
                        // A negative total is shown as "0" instead of being formatted.
                        if (coinIntroDataJson.total_price_cny < 0) {
                            cny = String.format(getResources().getString(R.string.air_drop_cny), "0");
                        } else {
                            // The total is divided by 100 and kept to two decimals, e.g. 12345
                            // becomes "123.45" and 5 becomes "0.05".
                            String coin = String.format("%.2f", coinIntroDataJson.total_price_cny / 100.0d);
                            cny = String.format(getResources().getString(R.string.air_drop_cny), coin);
                        }
                        tv_pvt_asset.setText(coinIntroDataJson.pvt_wallet.coin_num);
                        // INVISIBLE hides the dot but keeps its space, so the header layout does
                        // not shift.
                        pvt_red_dot_in_wallet.setVisibility(coinIntroDataJson.pvt_wallet.has_badge ? View.VISIBLE : View.INVISIBLE);
                        tv_not_pvt_asset.setText(cny);
                        // When the list is null or empty, the adapter keeps its old rows and the
                        // empty view keeps its current visibility.
                        if (coinIntroDataJson.list != null && coinIntroDataJson.list.size() > 0) {
                            empty_view.setVisibility(View.GONE);
                            adapter.setData(coinIntroDataJson.list);
                        }
                    }
                });
    }
}
