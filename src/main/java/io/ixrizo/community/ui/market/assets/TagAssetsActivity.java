/*
 * Shows the holdings for one tag. A header shows the BTC value, total value, today's change, total
 * cost, total profit and a cost-to-value bar, and the position's items are listed below it. open
 * passes in the PositionJson, and initViews displays it right away. After that, a
 * RefreshAssetsEvent with a matching coin_tid calls fetchMyAssets. That method reloads every
 * position, picks the one whose tid or tag tid equals this screen's tid, and redraws the header
 * and list through setData. The header is a row inside the adapter: showEmpty stretches it to full
 * height for the empty or error state, and a successful fetch shrinks it back to wrap content.
 */
package io.ixrizo.community.ui.market.assets;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.android.support.statusbar.StatusBarCompat;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.api.asset.AssetApi;
import io.ixrizo.community.api.asset.AssetService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.assets.AssetsDataJson;
import io.ixrizo.community.json.assets.PositionJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.EmptyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagAssetsActivity extends BaseActivity {

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_mark)
    ImageView iv_mark;

    private TextView tv_btc, tv_today_percent, tv_total, tv_today_change, tv_total_cost, tv_total_change;
    private ProgressBar pb_values;
    private View headerView;
    private View view_circle;
    private EmptyView empty_view;

    private TagAssetsAdapter adapter;
    /**
     * name and tid start empty and are filled from the passed position's tag. tid is the key that
     * events and fetched positions are matched against.
     */
    private String name = "";
    private String tid = "";

    private AssetApi assetApi = new AssetApi();
    /**
     * The position on screen. After each matching fetch it is replaced, so later add and delete
     * actions use the newest copy.
     */
    private PositionJson positionJson;

    /**
     * The position travels as a Parcelable extra under "positionJson".
     */
    public static void open(Context context, PositionJson positionJson) {
        Intent intent = new Intent(context, TagAssetsActivity.class);
        intent.putExtra("positionJson", positionJson);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_assets;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.CC_7));

        positionJson = getIntent().getParcelableExtra("positionJson");
        if (positionJson != null && positionJson.tag != null) {
            name = positionJson.tag.name;
            tid = positionJson.tag.tid;
        }
        tv_title.setText(getResources().getString(R.string.assets_tag_assets, name));
        iv_mark.setVisibility(View.INVISIBLE);

        adapter = new TagAssetsAdapter(this, positionJson.tag);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAdapter(adapter);
        // initHeadView adds the header to the adapter, so the adapter must exist first. The header
        // also has to be inflated before its layout params are cast below.
        initHeadView();
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        // Starts at wrap content. showEmpty switches it to match parent, and a successful fetch
        // switches it back.
        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        headerView.setLayoutParams(params);

        if (positionJson != null) {
            adapter.setData(positionJson.items);
            setData(positionJson);
        }

    }


    /**
     * Inflating against the RecyclerView with attachToRoot false gives the header
     * RecyclerView.LayoutParams without attaching it. The header is then handed to the adapter as
     * its header row.
     */
    private void initHeadView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_tag_assets_header, refreshLayout.getRecyclerView(), false);
        empty_view = (EmptyView) headerView.findViewById(R.id.empty_view);
        tv_btc = (TextView) headerView.findViewById(R.id.tv_btc);
        tv_today_percent = (TextView) headerView.findViewById(R.id.tv_today_percent);
        tv_total = (TextView) headerView.findViewById(R.id.tv_total);
        tv_today_change = (TextView) headerView.findViewById(R.id.tv_today_change);
        pb_values = (ProgressBar) headerView.findViewById(R.id.pb_values);
        tv_total_cost = (TextView) headerView.findViewById(R.id.tv_total_cost);
        view_circle = headerView.findViewById(R.id.view_circle);
        tv_total_change = (TextView) headerView.findViewById(R.id.tv_total_change);

        adapter.addHeaderView(headerView);
    }

    /**
     * Runs on the main thread. Events naming a different coin_tid are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAssets(RefreshAssetsEvent event) {
        if (event != null && TextUtils.equals(event.coin_tid, tid)) {
            fetchMyAssets();
        }
    }

    @OnClick({R.id.back, R.id.iv_add, R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The confirmation is offered only when a tag is known, because the clear request
            // needs its tid.
            case R.id.iv_delete:
                if (positionJson != null && positionJson.tag != null) {
                    new BHAlertDialog.Builder(this)
                            .setCancel("取消", null)
                            .setConfirm("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    delete();
                                }
                            })
                            .setMessage("确认删除所有资产项？")
                            .show();
                }
                break;
            case R.id.iv_add:
                // Reports the position's cost, or 0 when there is no position, then opens the
                // create screen for the same tag.
                ReportManager.getInstance().clickAssetAddMore(positionJson != null ? positionJson.cost : 0);
                CreatePositionActivity.open(TagAssetsActivity.this, positionJson.tag);
                break;
        }
    }

    /**
     * Sends {coin_tid: tag tid} to assetClear. On success the screen closes. On failure the error
     * message is shown as a toast and the screen stays open.
     */
    private void delete() {
        JSONObject object = new JSONObject();
        object.put("coin_tid", positionJson.tag.tid);
        HttpEngine.createAPI(AssetService.class)
                .assetClear(object)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        finish();
                    }
                });
    }

    /**
     * Fetches all of the user's positions, not only this one, and then looks among them for this
     * screen's tid.
     */
    private void fetchMyAssets() {
        assetApi.getMyAssets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AssetsDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        refreshLayout.finishRefresh();
                        // The error view with retry appears only when the list is empty. Otherwise
                        // the old data stays on screen and only a toast is shown.
                        if (adapter.getData().isEmpty()) {
                            showEmpty(true);
                        }
                    }

                    @Override
                    public void onNext(AssetsDataJson dataJson) {
                        // A missing or empty position list is shown as empty rather than as an
                        // error, so no retry is offered.
                        if (dataJson == null || dataJson.assets == null || dataJson.assets.positions == null || dataJson.assets.positions.isEmpty()) {
                            showEmpty(false);
                            return;
                        }
                        // Undoes the full-height header that showEmpty may have set, so the items
                        // become visible below it.
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        headerView.setLayoutParams(params);
                        empty_view.setVisibility(View.GONE);

                        boolean isEmpty = true;

                        for (PositionJson pj : dataJson.assets.positions) {
                            // A position matches on its own tid or its tag's tid. The first match
                            // wins and the loop stops.
                            if (TextUtils.equals(pj.tid, tid) ||
                                    (pj.tag != null && TextUtils.equals(pj.tag.tid, tid))) {
                                isEmpty = false;
                                positionJson = pj;
                                setData(positionJson);
                                // Keeps the old name when the new position has no tag. The title
                                // text is not set again here.
                                name = pj.tag != null ? pj.tag.name : name;
                                adapter.setData(pj.items);
                                break;
                            }
                        }

                        if (isEmpty) {
                            //未找到对应持仓
                            showEmpty(false);
                        }

                    }
                });
    }

    /**
     * Fills the header from one position. Money amounts use the USD string when the market unit is
     * "USD", and the other money string for any other unit.
     */
    private void setData(PositionJson assets) {
        // Without values, the BTC and total fields keep their earlier text.
        if (assets.values != null) {
            tv_btc.setText(String.valueOf(BHUtils.getBTCETH(assets.values.BTC)));
            if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                tv_total.setText("≈" + getResources().getString(R.string.money_usd, String.valueOf(BHUtils.getMoney(assets.values.USD))));
            } else {
                tv_total.setText("≈" + getResources().getString(R.string.money, String.valueOf(BHUtils.getMoney(assets.values.CNY))));
            }
        }

        // Only a strictly positive change gets a "+". A change of zero has no sign and uses the
        // down color.
        tv_today_percent.setText(String.valueOf(assets.changepctday > 0 ? "+" + BHUtils.getPercent(assets.changepctday) : BHUtils.getPercent(assets.changepctday)) + "%");
        tv_today_percent.setTextColor(assets.changepctday > 0 ? BHUtils.getUpTextColor(this) : BHUtils.getDownTextColor(this));

        int unit;
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
            unit = R.string.money_usd;
        } else {
            unit = R.string.money;
        }
        tv_today_change.setText("≈" + getResources().getString(unit, String.valueOf(BHUtils.getMoney(assets.changeday))));

        tv_total_cost.setText("总成本：" + getResources().getString(unit, String.valueOf(BHUtils.getMoney(assets.cost))));

        tv_total_change.setText("总盈亏：" + getResources().getString(unit, String.valueOf(BHUtils.getMoney(assets.change))) + "(" + (assets.changepct > 0 ? "+" : "") + BHUtils.getPercent(assets.changepct) + "%" + ")");

        // For the colors below, a change of exactly zero counts as a gain.
        if (SettingManager.getInstance().getUpRed()) {
            //true的话 涨是红色
            if (assets.change >= 0) {
                pb_values.setProgressDrawable(getResources().getDrawable(R.drawable.asset_progress_white_red));
                view_circle.setBackground(getResources().getDrawable(R.drawable.red2_circle_bg));
            } else {
                pb_values.setProgressDrawable(getResources().getDrawable(R.drawable.asset_progress_white_green));
                view_circle.setBackground(getResources().getDrawable(R.drawable.green_circle_bg));
            }
        } else {
            if (assets.change >= 0) {
                pb_values.setProgressDrawable(getResources().getDrawable(R.drawable.asset_progress_white_green));
                view_circle.setBackground(getResources().getDrawable(R.drawable.green_circle_bg));
            } else {
                pb_values.setProgressDrawable(getResources().getDrawable(R.drawable.asset_progress_white_red));
                view_circle.setBackground(getResources().getDrawable(R.drawable.red2_circle_bg));
            }
        }

        // For a gain, the bar shows cost out of cost plus profit. For example, cost 100 and change
        // 50 give max 150 and progress 100.
        if (assets.change >= 0) {
            int max;
            int progress;
            // ProgressBar takes ints, so a sum above Integer.MAX_VALUE is divided by a = sum /
            // MAX_VALUE × 10. This maps the sum to about MAX_VALUE / 10 and keeps the ratio
            // between cost and sum.
            if (assets.cost + assets.change > Integer.MAX_VALUE) {
                double a = ((assets.cost + assets.change) / ((double) Integer.MAX_VALUE)) * 10.0F;
                max = (int) ((assets.cost + assets.change) / a);
                progress = (int) (assets.cost / a);
            } else {
                max = (int) (assets.cost + assets.change);
                progress = (int) assets.cost;
            }
            pb_values.setMax(max);
            // A ratio over 40 to 1 would leave a sliver that is hard to see, and zero progress
            // would divide by zero here; both are drawn as a fixed 5 of 200. For example, cost 10
            // and change 990 give 1000/10 = 100, which is over 40, so the bar shows 5 of 200.
            if (progress == 0 || max / progress > 40) {  //max=200,progress=5
                progress = 5;
                max = 200;
            }
            pb_values.setMax(max);
            pb_values.setProgress(progress);
        } else {
            // For a loss, the bar shows what is left of the cost. For example, cost 100 and change
            // -30 give progress 70 of max 100.
            int max;
            int progress;
            // The same scaling as in the gain branch, with the cost as the bound.
            if (assets.cost > Integer.MAX_VALUE) {
                double a = (assets.cost / ((double) Integer.MAX_VALUE)) * 10.0F;
                max = (int) (assets.cost / a);
                progress = (int) ((assets.cost + assets.change) / a);
            } else {
                max = (int) assets.cost;
                progress = (int) (assets.cost + assets.change);
                // Progress of zero or below means the loss has reached or passed the cost. That
                // case, and any ratio over 40, falls back to 5 of 200.
                if (progress <= 0 || max / progress > 40) { //max=200,progress=5
                    progress = 5;
                    max = 200;
                }

            }
            pb_values.setMax(max);
            pb_values.setProgress(progress);
        }

    }


    /**
     * Stretches the header to full height so its empty view fills the screen, and clears the list.
     * In error mode, tapping retry calls fetchMyAssets again.
     */
    private void showEmpty(boolean isError) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        params.height = RecyclerView.LayoutParams.MATCH_PARENT;
        headerView.setLayoutParams(params);
        empty_view.setVisibility(View.VISIBLE);

        if (!isError) {
            empty_view.showEmpty();
        } else {
            empty_view.showError(new EmptyView.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    fetchMyAssets();
                }
            });
        }

        adapter.setData(null);
    }

}
