/*
 * Shows the user's asset portfolio: a header with totals, a profit/loss bar and a pie chart of
 * position shares, above a list of positions. Data is loaded on every resume and on
 * pull-to-refresh through fetchMyAssets, which either fills the header and list or switches the
 * header to a full-height empty or error view. setData builds the pie slices from the positions
 * and calls setTopData, which fills the text fields and the progress bar. The header views are
 * looked up once in initHeadView and shared by the fetch callback and both setters, so they must
 * exist before any fetch result arrives.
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
import io.ixrizo.community.json.assets.AssetsJson;
import io.ixrizo.community.json.assets.PositionJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.ui.base.OnBHRefreshListener;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.klineview.view.line.PieChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 资产管理
 */

public class AssetsActivity extends BaseActivity {

    /**
     * List adapter for the positions; it also carries the header view added in initHeadView.
     */
    private AssetsAdapter adapter;

    @BindView(R.id.iv_mark)
    ImageView iv_mark;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Pull-to-refresh wrapper that owns the RecyclerView; only refresh is enabled, and it triggers
     * a reload.
     */
    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;

    //头部视图
    private View headerView;
    //empty
    private EmptyView empty_view;
    //外层容器
    private View fl_content;


    /**
     * Lower part of the header, shown or hidden by the expand arrow.
     */
    View fl_bottom;
    //饼状图view
    private PieChartView pie_view;
    //简易进度图
    private ProgressBar pb_values;

    //总市值-btc
    private TextView tv_btc;
    //今日涨幅百分比
    private TextView tv_today_percent;
    //总市值
    private TextView tv_total;
    //今日涨幅金额
    private TextView tv_today_change;
    //总成本
    private TextView tv_total_cost;
    //进度点
    private View view_circle;
    //总盈亏
    private TextView tv_total_change;
    private int maxCount = 10;
    //资产管理数据
    private AssetsJson assets;

    /**
     * Source of the asset list request; the clear-all request in delete builds its own service
     * through HttpEngine instead.
     */
    private AssetApi assetApi = new AssetApi();

    /**
     * Starts this screen from any context; no extras are passed.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, AssetsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_assets;
    }

    @Override
    protected void initViews() {
        // Tints the status bar and shows the help mark, which opens a post when tapped (see
        // onClick).
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.CC_7));
        tv_title.setText(getResources().getString(R.string.assets_manage));
        iv_mark.setVisibility(View.VISIBLE);

        adapter = new AssetsAdapter(this);
        // Load-more is turned off, so onLoadMore below is never expected to do anything.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnBHRefreshListener(new OnBHRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMyAssets();
            }

            @Override
            public void onLoadMore() {

            }
        });
        refreshLayout.setAdapter(adapter);

        // The header must be built after the adapter exists, because initHeadView adds it to that
        // adapter.
        initHeadView();
        //添加头部视图
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume also picks up positions added in CreatePositionActivity once
        // the user returns.
        fetchMyAssets();
    }

    private void initHeadView() {
        // Inflating against the RecyclerView without attaching gives the header RecyclerView
        // layout params, which the fetch callback later casts and resizes between wrap-content and
        // match-parent.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_assets_header,
                refreshLayout.getRecyclerView(), false);
        fl_content = headerView.findViewById(R.id.fl_content);
        fl_bottom = headerView.findViewById(R.id.fl_bottom);
        empty_view = headerView.findViewById(R.id.empty_view);
        ImageView iv_expand = headerView.findViewById(R.id.iv_expand);

        pie_view = headerView.findViewById(R.id.pie_view);

        tv_btc = headerView.findViewById(R.id.tv_btc);
        tv_today_percent = headerView.findViewById(R.id.tv_today_percent);
        tv_total = headerView.findViewById(R.id.tv_total);
        tv_today_change = headerView.findViewById(R.id.tv_today_change);

        pb_values = headerView.findViewById(R.id.pb_values);
        tv_total_cost = headerView.findViewById(R.id.tv_total_cost);
        view_circle = headerView.findViewById(R.id.view_circle);
        tv_total_change = headerView.findViewById(R.id.tv_total_change);

        // Toggles the lower section and swaps the arrow icon to match: visible shows an up arrow,
        // hidden shows a down arrow.
        iv_expand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fl_bottom.getVisibility() == View.VISIBLE) {
                    iv_expand.setImageResource(R.drawable.ic_arrow_bottom);
                    fl_bottom.setVisibility(View.GONE);
                } else {
                    iv_expand.setImageResource(R.drawable.ic_arrow_top);
                    fl_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
        // Header fields above are only assigned here, so setTopData and setData rely on this
        // having run first.
        adapter.addHeaderView(headerView);
    }

    @OnClick({R.id.iv_mark,R.id.back, R.id.iv_add,R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_add:
                // Reports the add click with the last loaded total cost, or 0 when no data has
                // arrived yet.
                ReportManager.getInstance().clickAssetAddMore(assets != null ? assets.total_cost : 0);
                CreatePositionActivity.open(this);
                break;
            case R.id.iv_delete:
                // Asks for confirmation first; only the confirm button sends the clear request.
                new BHAlertDialog.Builder(this).setCancel("取消", null)
                        .setConfirm("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delete();
                            }
                        })
                        .setMessage("确认删除所有资产项？").show();
                break;
            case R.id.iv_mark:
                // Opens a fixed post by its id without the extra option enabled.
                PostDetailActivity.open(this,"5b656326c84d88174ca35dfb",false);
                break;
        }
    }

    private void delete() {
        JSONObject object = new JSONObject();
        object.put("coin_tid", "");
        // Sends the clear request on a background call and handles the result on the main thread;
        // a failure only shows the error message.
        HttpEngine.createAPI(AssetService.class).assetClear(object)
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
                            // On success the screen closes instead of reloading.
                            finish();
                    }
                });
    }


    /**
     * 获取我的资产管理数据
     */
    private void fetchMyAssets() {
        // Runs on resume, on pull-to-refresh and on the error view's retry; each path ends the
        // refresh animation in both callbacks.
        assetApi.getMyAssets().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AssetsDataJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                refreshLayout.finishRefresh();
                // The error view is shown only when no positions are already listed, so a failed
                // refresh keeps stale data on screen.
                if (adapter.getData().isEmpty()) {
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showError(new EmptyView.OnErrorClickListener() {
                        @Override
                        public void onErrorClick() {
                            fetchMyAssets();
                        }
                    });
                }
            }

            @Override
            public void onNext(AssetsDataJson assetsDataJson) {
                refreshLayout.finishRefresh();
                // Positions are shown only when the response, its assets and a non-empty positions
                // list are all present; anything else falls into the empty branch.
                if (assetsDataJson != null && assetsDataJson.assets != null &&
                        assetsDataJson.assets.positions != null && !assetsDataJson.assets.positions.isEmpty()) {
                    fl_content.setVisibility(View.VISIBLE);
                    // Header shrinks back to its content height so the list rows below it become
                    // visible.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    headerView.setLayoutParams(params);
                    empty_view.setVisibility(View.GONE);
                    setData(assetsDataJson.assets);
                    adapter.setData(assetsDataJson.assets.positions);
                } else {
                    // Totals are still filled when assets exist but hold no positions, so the
                    // header text keeps current values.
                    if (assetsDataJson != null && assetsDataJson.assets != null) {
                        setTopData(assetsDataJson.assets);
                    }
                    // Header is stretched to the full height so the empty view fills the screen
                    // while the list is cleared.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                    params.height = RecyclerView.LayoutParams.MATCH_PARENT;
                    headerView.setLayoutParams(params);
                    adapter.setData(null);
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.showEmpty();
                }
            }
        });
    }

    /**
     * 空数据
     */
    private void setEmptyData() {
        fl_content.setVisibility(View.GONE);
    }

    /**
     * 设置数据
     */
    private void setData(AssetsJson assets) {
        //顶部数据
        setTopData(assets);
        //饼状图数据
        Collections.sort(assets.positions);
        // Two parallel lists, one slice value and one label per slice, passed to the pie chart in
        // the same order.
        List<Float> listAngle = new ArrayList<>();
        List<String> listTags = new ArrayList<>();
        // The first position always gets its own slice; start then tracks the previous slice's
        // ratio for the gap test below.
        float start = assets.positions.get(0).ratio;
        listAngle.add(start);
        listTags.add(assets.positions.get(0).tag.name +" "+ BHUtils.getPercentText(assets.positions.get(0).ratio));
        // Index 0 was handled above, so the loop body only acts from index 1. Callers must pass a
        // non-empty list, since get(0) runs unconditionally.
        for (int i = 0; i < assets.positions.size(); i++) {
            PositionJson json = assets.positions.get(i);
            if (i > 0) {
                //达到最大长度了，只存最大值、其他值总和
                if (i == 9) {
                    // With exactly ten positions the tenth gets its own slice; with more,
                    // positions from index 9 on are summed into one "other" slice, so the chart
                    // never exceeds ten slices.
                    if (assets.positions.size() == 10) {
                        listAngle.add(json.ratio);
                        listTags.add(json.tag.name +" "+ BHUtils.getPercentText(json.ratio));
                        break;
                    }
                    float end = 0;
                    for (int j = i; j < assets.positions.size(); j++) {
                        end += assets.positions.get(j).ratio;
                    }
                    listAngle.add(end);
                    listTags.add("其他 "+ BHUtils.getPercentText(end));
                    break;
                } else {
                    //有断层，超过maze/10，就合并所有小值
                    if (json.ratio < start / 10) {
                        // A ratio under a tenth of the previous slice merges it and every later
                        // position into "other". Example: ratios 0.5, 0.3, 0.02, 0.01 give slices
                        // 0.5 and 0.3, then 0.02 is under 0.03, so the last slice is 0.03.
                        float end = 0;
                        for (int j = i; j < assets.positions.size(); j++) {
                            end += assets.positions.get(j).ratio;
                        }
                        listAngle.add(end);
                        listTags.add("其他 "+ BHUtils.getPercentText(end));
                        break;
                    } else {
                        listAngle.add(json.ratio);
                        listTags.add(json.tag.name +" "+ BHUtils.getPercentText(json.ratio));
                        // Only an accepted slice moves the comparison base; merged positions end
                        // the loop.
                        start = json.ratio;
                    }
                }
            }
        }
        pie_view.setData(listAngle);
        // Colour is chosen per slice by its size, not its position in the list.
        int[] colors = new int[listAngle.size()];
        for(int i=0;i<listAngle.size();i++){
            float f = listAngle.get(i);
            // Example: 0.6 gets CP_1, 0.35 CP_2, 0.15 CP_4, and 0.05 falls through to CP_6.
            if(f>0.51){
                colors[i] = getResources().getColor(R.color.CP_1);
            }else if(f>0.31){
                colors[i] = getResources().getColor(R.color.CP_2);
            }else if(f>0.21){
                colors[i] = getResources().getColor(R.color.CP_3);
            }else if(f>0.11){
                colors[i] = getResources().getColor(R.color.CP_4);
            }else if(f>0.4){
                colors[i] = getResources().getColor(R.color.CP_5);
            }else{
                colors[i] = getResources().getColor(R.color.CP_6);
            }
        }
        pie_view.setColors(colors);
        pie_view.setTagging(listTags);
        pie_view.refresh();
    }

    /**
     * 设置顶部数据
     */
    private void setTopData(AssetsJson assets) {
        // Keeps the latest totals for the add-button report, even when no positions are listed.
        this.assets = assets;
        if (assets.total_values != null) {
            // Total value text appears only when total_values is present; the market unit setting
            // picks the USD or CNY figure and its string format.
            tv_btc.setText(String.valueOf(BHUtils.getBTCETH(assets.total_values.BTC)));
            if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                tv_total.setText("≈" + getResources().getString(R.string.money_usd,
                        String.valueOf(BHUtils.getMoney(assets.total_values.USD))));
            } else {
                tv_total.setText("≈" + getResources().getString(R.string.money,
                        String.valueOf(BHUtils.getMoney(assets.total_values.CNY))));
            }
        }
        // A plus sign is added only above zero, while the colour treats zero as a rise.
        tv_today_percent.setText(String.valueOf((assets.changepctday > 0 ? "+" + BHUtils.getPercent(assets.changepctday) : BHUtils.getPercent(assets.changepctday)) + "%"));
        tv_today_percent.setTextColor(assets.changepctday >= 0 ? BHUtils.getUpTextColor(this) : BHUtils.getDownTextColor(this));
        int text;
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
            text = R.string.money_usd;
        } else {
            text = R.string.money;
        }
        tv_today_change.setText("≈" + getResources().getString(text, String.valueOf(BHUtils.getMoney(assets.changeday))));
        tv_total_cost.setText("总成本：" + getResources().getString(text, String.valueOf(BHUtils.getMoney(assets.total_cost))));
        tv_total_change.setText("总盈亏：" + getResources().getString(text, String.valueOf(BHUtils.getMoney(assets.change))) + "(" + (assets.changepct > 0 ? "+" : "") + BHUtils.getPercent(assets.changepct) + "%)");
        // The up-red setting swaps which colour means gain: with it on, a gain uses the red bar
        // and dot, otherwise green.
        if (SettingManager.getInstance().getUpRed()) {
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

        // For a gain the bar's full length is cost plus profit and the filled part is the cost.
        // Example: cost 100, change 50 gives max 150 and progress 100.
        if (assets.change >= 0) {
            int progress, max;
            // When the sum exceeds Integer.MAX_VALUE both values are divided by s, ten times the
            // overflow ratio, so max lands near a tenth of Integer.MAX_VALUE with the proportion
            // kept.
            if (assets.total_cost + assets.change > Integer.MAX_VALUE) {
                int scala = 10;
                double s = scala * ((assets.total_cost + assets.change) / Integer.MAX_VALUE);
                max = (int) ((assets.total_cost + assets.change) / s);
                progress = (int) (assets.total_cost / s);
            } else {
                max = (int) (assets.total_cost + assets.change);
                progress = (int) assets.total_cost;
            }
            pb_values.setMax(max);
            //如果超过了40倍直接改成200:5
            int t = 40;
            // Zero cost, or a total more than 40 times the cost, is drawn as a fixed 200:5 bar.
            // Example: cost 1, change 100 gives 101 / 1 = 101, above 40, so the bar shows 5 of
            // 200.
            if (progress == 0 || max / progress > t) {
                max = 200;
                progress = 5;
            }
            pb_values.setMax(max);
            pb_values.setProgress(progress);
        } else {
            // For a loss the full length is the cost and the filled part is what remains after the
            // loss.
            int progress, max;
            // Large costs are scaled as in the gain branch; the 200:5 fallback below runs only in
            // the unscaled case.
            if (assets.total_cost > Integer.MAX_VALUE) {
                int scala = 10;
                double s = scala * (assets.total_cost / Integer.MAX_VALUE);
                max = (int) (assets.total_cost / s);
                progress = (int) ((assets.total_cost + assets.change) / s);
            } else {
                max = (int) (assets.total_cost);
                progress = (int) (assets.total_cost + assets.change);
                //如果超过了40倍直接改成200:5
                int t = 40;
                // A remaining value of zero or less, or a cost over 40 times the remainder, uses
                // the fixed 200:5 bar. Example: cost 100, change -99 gives progress 1 and 100 / 1
                // = 100, so 200:5 is shown.
                if (progress <= 0 || max / progress > t) {
                    max = 200;
                    progress = 5;
                }
            }
            // Max is set before progress so the progress value is applied against the new range.
            pb_values.setMax(max);
            pb_values.setProgress(progress);
        }

    }

}
