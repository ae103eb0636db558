/*
 * Shows the reward wallet as a nav bar sized around the status bar and a list of wallet records
 * that pages by cursor, with the first page topped by an asset summary row. initViews sets up the
 * views and requests the first page. Each load-more gesture calls fetcData(false), which sends the
 * cursor saved from the previous response. The cursor field is the only state shared between
 * requests; a refresh clears it so the request goes out without one. Pull-to-refresh is off, so
 * the first page is reloaded only through the error view's retry.
 */
package io.ixrizo.community.ui.my.reward;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import io.ixrizo.community.R;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.json.reward.RewardWalletDataJson;
import io.ixrizo.community.json.reward.RewardWalletJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.EmptyView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description：我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.srl)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;
    @BindView(R.id.nav_layout)
    View nav_layout;

    private RewardWalletAdapter adapter;
    /**
     * Paging token from the last successful response. When it is null or empty the request has no
     * cursor key and asks for the first page.
     */
    private String cursor;

    /**
     * No extras are passed; the screen loads everything itself.
     */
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
        // The status bar height becomes the top padding, and the same amount is added to the
        // height, so the 44dp bar keeps its full size below it. For example, a 72px status bar and
        // 44dp at density 3 (132px) give a height of 204px.
        int statusHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        nav_layout.setPadding(nav_layout.getPaddingLeft(), statusHeight,
                nav_layout.getPaddingRight(), 0);
        int navHeight = UIUtils.dpToPx(44);
        // The cast requires nav_layout's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams navParams = (LinearLayout.LayoutParams) nav_layout
                .getLayoutParams();
        navParams.height = navHeight + statusHeight;
        nav_layout.setLayoutParams(navParams);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager1);
        adapter = new RewardWalletAdapter(this);
        recyclerView.setAdapter(adapter);
        // Only load-more is handled; the first page is never re-pulled by gesture.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                fetcData(false);
            }
        });
        fetcData(true);
        refreshLayout.setEnableOverScrollDrag(false);
    }

    @OnClick({R.id.back, R.id.iv_mark})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.iv_mark:
                // The mark icon opens one fixed post by its id.
                PostDetailActivity.open(this, "5ab3a2094bf25d373988c3ad", false);
                break;
        }
    }

    /**
     * Requests one page from RewardService and handles the result on the main thread. isRefresh
     * chooses the mode: true clears the cursor and replaces the adapter contents with header rows
     * plus records, while false sends the saved cursor and appends the records.
     */
    private void fetcData(boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(cursor)) {
            jsonObject.put("cursor", cursor);
        }
        HttpEngine.getInstance()
                .create(RewardService.class)
                .rewardWallet(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RewardWalletDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // Only a failed first page shows the error view, and its retry restarts
                        // from the first page. A failed load-more shows the toast and finishes the
                        // footer's loading state.
                        if (isRefresh) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.showError(new EmptyView.OnErrorClickListener() {
                                @Override
                                public void onErrorClick() {
                                    fetcData(true);
                                }
                            });
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }

                    @Override
                    public void onNext(RewardWalletDataJson json) {
                        // A null response changes neither the cursor nor the list.
                        if (json != null) {
                            // Stored before either branch, so the next load-more continues from
                            // this page.
                            cursor = json.cursor;
                            if (!isRefresh) {
                                // has_more decides whether the footer allows another load or shows
                                // its no-more-data state.
                                if (json.has_more) {
                                    refreshLayout.finishLoadmore();
                                } else {
                                    refreshLayout.finishLoadmoreWithNoMoreData();
                                }
                                adapter.addData(json.list);
                            } else {
                                // A first page with no more data turns load-more off entirely, so
                                // the footer never triggers a request.
                                if (!json.has_more)
                                    refreshLayout.setEnableLoadmore(false);

                                // A null list is replaced so the header row can still be inserted.
                                // With no records the adapter gets only the header, because the
                                // spacer is added only when records exist.
                                if(json.list == null) json.list = new ArrayList<>();
                                // Only the four asset totals are copied into a fresh object, which
                                // the header row carries as dataJson.
                                RewardWalletDataJson model = new RewardWalletDataJson();
                                model.pvt_num = json.pvt_num;
                                model.wait_pvt = json.wait_pvt;
                                model.received_pvt = json.received_pvt;
                                model.total_rewards_pvt = json.total_rewards_pvt;
                                // type 2: spacer row between the asset header and the list
                                RewardWalletJson jsonModel = new RewardWalletJson();
                                jsonModel.type = 2;
                                if(!json.list.isEmpty())
                                    json.list.add(0,jsonModel);
                                // type 1: asset header row
                                RewardWalletJson walletJson = new RewardWalletJson();
                                walletJson.type = 1;
                                walletJson.dataJson = model;
                                // Inserted at index 0 after the spacer, so the header ends up
                                // first. For example, three records give [header(1), spacer(2),
                                // r1, r2, r3].
                                json.list.add(0,walletJson);
                                // setData replaces everything, unlike addData in the load-more
                                // branch.
                                adapter.setData(json.list);
                            }
                        }
                    }
                });
    }
}
