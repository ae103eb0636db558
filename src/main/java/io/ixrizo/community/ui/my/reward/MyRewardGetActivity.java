/*
 * Shows the user's bounty records as a paged list below one summary header row. initViews attaches
 * a RewardGetAdapter, disables pull-to-refresh, and loads the first page with fetcData(true).
 * Load-more gestures call fetcData(false). fetcData posts the saved cursor to
 * RewardService.rewardGet, and on the main thread it either replaces the rows with a
 * header-prefixed list or appends the next page. The cursor field carries paging state from one
 * successful reply to the next request.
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

import io.ixrizo.community.R;
import io.ixrizo.community.api.reward.RewardService;
import io.ixrizo.community.json.reward.RewardGetDataJson;
import io.ixrizo.community.json.reward.RewardGetJson;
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
 * 赏金
 */

public class MyRewardGetActivity extends BaseActivity {

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    /**
     * Receives rows of type 1 (summary header) and type 0 (bounty record) from fetcData.
     */
    RewardGetAdapter adapter;
    /**
     * Paging token from the last successful reply. It is null for the first page.
     */
    private String cursor;

    public static void open(Context context) {
        Intent intent = new Intent(context, MyRewardGetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reward_get;
    }

    @Override
    protected void initViews() {

        adapter = new RewardGetAdapter(this);
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh is off and onRefresh does nothing, so a reload happens only through the
        // error view's retry.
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
     * The back button closes the screen, and iv_mark opens a post detail with a fixed id and a
     * false flag.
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
     * isRefresh true clears the cursor and replaces all rows, and false requests the page after
     * the current cursor and appends it.
     */
    private void fetcData(final boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        JSONObject json = new JSONObject();
        // An empty cursor is not sent at all. The first request therefore carries an empty JSON
        // object.
        if (!TextUtils.isEmpty(cursor)) {
            json.put("cursor", cursor);
        }
        HttpEngine.getInstance().create(RewardService.class).rewardGet(json)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RewardGetDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        // A failed first page shows the empty view with a retry that restarts at
                        // the first page. A failed later page only marks the footer with an error
                        // and keeps the cursor, so the same page is asked for again.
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
                    public void onNext(RewardGetDataJson dataJson) {
                        if (dataJson != null) {
                            // The cursor is stored before branching, so every successful reply
                            // moves paging forward.
                            cursor = dataJson.cursor;

                            if (!isRefresh) {
                                // The footer is told whether more pages exist, and then the new
                                // records are appended with no header.
                                if (dataJson.has_more) {
                                    refreshLayout.finishLoadmore();
                                } else {
                                    refreshLayout.finishLoadmoreWithNoMoreData();
                                }
                                adapter.addData(dataJson.list);
                            } else {
                                // When the first page is also the last, load-more is turned off.
                                if (!dataJson.has_more) {//没有更多了
                                    refreshLayout.setEnableLoadmore(false);
                                }

                                // A null list is replaced so that the header can still be inserted
                                // and shown.
                                if (dataJson.list == null)
                                    dataJson.list = new ArrayList<>();

                                // Only the three summary amounts are copied into the header's own
                                // object.
                                RewardGetDataJson wallet = new RewardGetDataJson();
                                wallet.wait_pvt = dataJson.wait_pvt;
                                wallet.received_pvt = dataJson.received_pvt;
                                wallet.total_rewards_pvt = dataJson.total_rewards_pvt;
                                RewardGetJson top = new RewardGetJson();
                                top.type = 1;
                                top.dataJson = wallet;
                                // The header goes to index 0. For example, [a, b] becomes [top, a,
                                // b], and an empty list still shows [top].
                                dataJson.list.add(0, top);
                                adapter.setData(dataJson.list);
                            }
                        }
                    }
                });
    }
}
