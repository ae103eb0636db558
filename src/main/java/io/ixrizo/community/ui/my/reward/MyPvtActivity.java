/*
 * Shows the signed-in user's PVT wallet as a paged list with a summary header row. initViews
 * attaches a RewardWalletAdapter to the refresh layout, turns pull-to-refresh off, and loads the
 * first page with fetcData(true). Each later load-more gesture calls fetcData(false). fetcData
 * sends the saved cursor to RewardService.rewardWallet and handles the reply on the main thread. A
 * first page replaces the adapter data with a header-prefixed list, and a later page is appended.
 * The cursor field is the only state shared between requests, so each page request depends on the
 * cursor stored by the previous successful reply.
 */
package io.ixrizo.community.ui.my.reward;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.android.support.statusbar.StatusBarCompat;

import io.ixrizo.community.R;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.json.reward.RewardWalletDataJson;
import io.ixrizo.community.json.reward.RewardWalletJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的pvt
 */

public class MyPvtActivity extends BaseActivity {

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    @BindView(R.id.nav_layout)
    View nav_layout;

    /**
     * Holds rows of type 1 (summary header), 2 (spacer) and 0 (wallet record), built in fetcData.
     */
    private RewardWalletAdapter adapter;
    /**
     * Paging token from the last successful reply. When it is null or empty, the request carries
     * no cursor, and fetcData(true) forces that case.
     */
    private String cursor;

    /**
     * Starts this screen from any Context without extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MyPvtActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_pvt;
    }

    @Override
    protected void initViews() {
        int statusHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.CM));

        adapter = new RewardWalletAdapter(this);
        refreshLayout.setAdapter(adapter);
        // Only load-more paging is used and onRefresh is empty. After this call, the first page is
        // loaded again only from the error view's retry.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                fetcData(false);
            }
        });
        fetcData(true);
    }

    /**
     * The back button closes the screen. The iv_mark button opens a post detail with a fixed id
     * and a false flag.
     */
    @OnClick({R.id.back, R.id.iv_mark})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_mark:
                PostDetailActivity.open(this, "5ab3a2094bf25d373988c3ad", false);
                break;
        }
    }

    /**
     * isRefresh true means a first page that replaces all rows, and false means the next page
     * appended after the existing rows.
     */
    private void fetcData(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        JSONObject json = new JSONObject();
        // The cursor key is left out when empty. For example, the first call sends {}, and after a
        // reply whose cursor is "abc" the next call sends {"cursor":"abc"}.
        if (!TextUtils.isEmpty(cursor)) {
            json.put("cursor", cursor);
        }
        // observeOn moves the callbacks to the main thread because they update views.
        HttpEngine.getInstance().create(RewardService.class).rewardWallet(json)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RewardWalletDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // If the first page fails, the empty view is shown with a retry that
                        // starts again from the first page. If a later page fails, only the footer
                        // shows an error, and the cursor stays unchanged so the next load-more
                        // asks for the same page again.
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetcData(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmoreWithError();
                        }
                    }

                    @Override
                    public void onNext(RewardWalletDataJson dataJson) {
                        if (dataJson != null) {
                            // The cursor is saved before branching, so both the first-page and
                            // next-page paths advance it.
                            cursor = dataJson.cursor;

                            if (!isRefresh) {
                                // The footer state follows has_more, and the records are appended
                                // without any header or spacer.
                                if (dataJson.has_more) {
                                    refreshLayout.finishLoadmore();
                                } else {
                                    refreshLayout.finishLoadmoreWithNoMoreData();
                                }
                                adapter.addData(dataJson.list);
                            } else {
                                // A first page whose has_more is false disables load-more
                                // completely, so no footer request is ever made.
                                if (!dataJson.has_more) {//没有更多了
                                    refreshLayout.setEnableLoadmore(false);
                                }

                                // A null list is replaced so that the header insertions below
                                // cannot fail.
                                if (dataJson.list == null)
                                    dataJson.list = new ArrayList<>();

                                // The four summary amounts are copied into a separate object that
                                // only the header row carries.
                                RewardWalletDataJson wallet = new RewardWalletDataJson();
                                wallet.pvt_num = dataJson.pvt_num;
                                wallet.wait_pvt = dataJson.wait_pvt;
                                wallet.received_pvt = dataJson.received_pvt;
                                wallet.total_rewards_pvt = dataJson.total_rewards_pvt;
                                RewardWalletJson margin = new RewardWalletJson();
                                margin.type = 2;
                                // The spacer is added only when records exist, and then the header
                                // goes in front of it. For example, [a, b] becomes [top, margin,
                                // a, b], while an empty list becomes just [top].
                                if (!dataJson.list.isEmpty())
                                    dataJson.list.add(0, margin);
                                RewardWalletJson top = new RewardWalletJson();
                                top.type = 1;
                                top.dataJson = wallet;
                                dataJson.list.add(0, top);
                                adapter.setData(dataJson.list);
                            }
                        }
                    }
                });
    }

}
