/*
 * Builds one market panel that shows a coin's fund flows: inflow and outflow by order size as a
 * pie and as bars, a 15-minute net flow trend, a history chart with period net-inflow totals, and
 * an entry to a monitoring screen. The constructor chain inflates the layout, binds the views and
 * sets the unit labels and rise/fall palettes once. After that the host pushes data through
 * setFlows, setHistory, setMinutes_15 and setMonitoringTag, and each of these reveals its own
 * section. Amounts arrive in USD and are multiplied by a USD-to-CNY rate only when the app's
 * market unit is CNY. The pair and coin ids given to the setters are what the title taps pass on.
 */
package io.ixrizo.community.ui.market.fund;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.FundFlowsHistoryDataJson;
import io.ixrizo.community.json.quote.FundFlowsHistoryJson;
import io.ixrizo.community.json.quote.FundFlowsJson;
import io.ixrizo.community.json.quote.FundinutesDistributionJson;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.klineview.view.line.BarBitChartView;
import io.ixrizo.community.widget.klineview.view.line.FundFlowendencyView;
import io.ixrizo.community.widget.klineview.view.line.FundflowHistoryView;
import io.ixrizo.community.widget.klineview.view.line.PieChartView;

import java.util.ArrayList;
import java.util.List;

public class CoinFundLayout extends FrameLayout {

    @BindView(R.id.ll_fund_by_price)
    View ll_fund_by_price;
    @BindView(R.id.ll_flow_endency)
    View ll_flow_endency;
    @BindView(R.id.ll_flow_history)
    View ll_flow_history;
    @BindView(R.id.ll_history_net_inflow)
    LinearLayout ll_history_net_inflow;
    @BindView(R.id.ll_make_monitoring)
    View ll_make_monitoring;
    @BindView(R.id.pcv_turnover_by)
    PieChartView pcvTurnovery;
    @BindView(R.id.bbcv_turnover_by)
    BarBitChartView bbcvTurnoverBy;
    @BindView(R.id.tv_turnover_by_unit)
    TextView tvTurnoverByUnit;
    @BindView(R.id.tv_flow_trend_unit)
    TextView tvFlowTrendUnit;
    @BindView(R.id.ffd_view)
    FundFlowendencyView ffdView;
    @BindView(R.id.ffhv_view)
    FundflowHistoryView ffhvView;

    private Context mContext;


    private FundFlowsJson flows;
    private List<FundinutesDistributionJson> minutes_15;
    /**
     * Entries from the last setHistory call; a tap on the history title opens the history screen
     * only while this is non-null and non-empty.
     */
    private List<FundFlowsHistoryJson> flowHistorys;
    /**
     * Ids forwarded to the history and monitoring screens; they stay null until their setters run.
     */
    private String xch_pair_id;
    private String coin_tid;
    private float usd_cny_rate;
    private String monitoringTag;

    @BindView(R.id.tv_make_monitoring_unit)
    AutoResizeTextView tv_make_monitoring_unit;
    @BindView(R.id.tv_net_inflow)
    AutoResizeTextView tv_net_inflow;
    @BindView(R.id.tv_empty)
    TextView tv_empty;

    public CoinFundLayout(Context context) {
        this(context, null);
    }

    public CoinFundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinFundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends up here, so the views are bound before any data setter can run.
     */
    private void initView() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.item_coin_fund, this);
        ButterKnife.bind(this);
        // Any market unit other than "USD", including null, gets the CNY label.
        String unit = TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD") ? mContext.getString(R.string.assets_usd) : mContext.getString(R.string.assets_cny);
        tvTurnoverByUnit.setText(unit);
        tvFlowTrendUnit.setText(unit);
        tv_make_monitoring_unit.setText(String.format("金额(%s)", unit));
        // With the up-red setting, rises draw in CR_2 and falls in CT_7; otherwise the two colours
        // swap.
        ffhvView.setColorRise(SettingManager.getInstance().getUpRed() ? mContext.getResources().getColor(R.color.CR_2) : mContext.getResources().getColor(R.color.CT_7));
        ffhvView.setColorFall(SettingManager.getInstance().getUpRed() ? mContext.getResources().getColor(R.color.CT_7) : mContext.getResources().getColor(R.color.CR_2));

        // inflow/outflow palettes swap depending on whether rising is shown in red
        int[] colors;
        int[] colorIns;
        int[] colorOuts;
        if (SettingManager.getInstance().getUpRed()) {
            // The six pie colours follow the slice order setFlows uses: big, middle and small
            // inflow, then small, middle and big outflow. The first three equal colorIns and the
            // last three are colorOuts reversed, so each pie slice has the same colour as its bar.
            colors = new int[]{
                    getResources().getColor(R.color.FBPT),
                    getResources().getColor(R.color.FBPT_1),
                    getResources().getColor(R.color.FBPT_2),
                    getResources().getColor(R.color.FBPT_5),
                    getResources().getColor(R.color.FBPT_4),
                    getResources().getColor(R.color.FBPT_3)
            };
            colorIns = new int[]{
                    getResources().getColor(R.color.FBPT),
                    getResources().getColor(R.color.FBPT_1),
                    getResources().getColor(R.color.FBPT_2)
            };
            colorOuts = new int[]{
                    getResources().getColor(R.color.FBPT_3),
                    getResources().getColor(R.color.FBPT_4),
                    getResources().getColor(R.color.FBPT_5)
            };
        } else {
            colors = new int[]{
                    getResources().getColor(R.color.FBPT_3),
                    getResources().getColor(R.color.FBPT_4),
                    getResources().getColor(R.color.FBPT_5),
                    getResources().getColor(R.color.FBPT_2),
                    getResources().getColor(R.color.FBPT_1),
                    getResources().getColor(R.color.FBPT)
            };
            colorIns = new int[]{
                    getResources().getColor(R.color.FBPT_3),
                    getResources().getColor(R.color.FBPT_4),
                    getResources().getColor(R.color.FBPT_5)
            };
            colorOuts = new int[]{
                    getResources().getColor(R.color.FBPT),
                    getResources().getColor(R.color.FBPT_1),
                    getResources().getColor(R.color.FBPT_2)
            };
        }
        pcvTurnovery.setColors(colors);
        bbcvTurnoverBy.setColorIns(colorIns);
        bbcvTurnoverBy.setColorOuts(colorOuts);
    }

    /**
     * The history title opens its screen only if the last setHistory delivered at least one entry.
     * The monitoring title opens its screen only while the empty text is GONE. Both pass the ids
     * as currently held.
     */
    @OnClick({R.id.ll_flow_history_title, R.id.ll_make_monitoring_title})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_flow_history_title:
                if (flowHistorys != null && flowHistorys.size() > 0) {
                    FlowHlowistoryActivity.open(mContext, xch_pair_id, coin_tid);
                }
                break;
            case R.id.ll_make_monitoring_title:
                if (tv_empty.getVisibility() == GONE) {
                    MakeMonitoringActivity.open(mContext, xch_pair_id, coin_tid);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Dereferences its argument at once, so it must not be null. The net inflow colour follows the
     * sign of the USD value: up colour above zero, CT_3 at exactly zero, down colour below.
     */
    public void setFlows(FundFlowsJson flows) {
        ll_fund_by_price.setVisibility(VISIBLE);
        this.flows = flows;

        double net_inflow = flows.net_inflow;
        int color;
        if (net_inflow > 0) {
            color = BHUtils.getUpTextColor(mContext);
        } else if (net_inflow == 0) {
            color = mContext.getResources().getColor(R.color.CT_3);
        } else {
            color = BHUtils.getDownTextColor(mContext);
        }
        // Example: with CNY selected and a rate of 7.2, a net inflow of 1000 is formatted from
        // 7200; with any other unit it is formatted from 1000.
        float rate = 1f;
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "CNY")) {
            rate = flows.usd_cny_rate;
        } else {
            rate = 1f;
        }
        tv_net_inflow.setTextColor(color);
        tv_net_inflow.setText(BHUtils.getMoney((rate * net_inflow)));

        // Slice order is fixed and must stay aligned with the labels below and the pie palette
        // chosen in initView. Percentages are not scaled by the rate.
        List<Float> datas = new ArrayList<>();
        datas.add(flows.big_inflow_percentage);
        datas.add(flows.middle_inflow_percentage);
        datas.add(flows.small_inflow_percentage);
        datas.add(flows.small_outflow_percentage);
        datas.add(flows.middle_outflow_percentage);
        datas.add(flows.big_outflow_percentage);

        // Each label joins an order-size word with the percentage as formatted by
        // BHUtils.getPercent, in the same order as the slices.
        List<String> tagging = new ArrayList<>();
        tagging.add("大单" + BHUtils.getPercent(flows.big_inflow_percentage) + "%");
        tagging.add("中单" + BHUtils.getPercent(flows.middle_inflow_percentage) + "%");
        tagging.add("小单" + BHUtils.getPercent(flows.small_inflow_percentage) + "%");
        tagging.add("小单" + BHUtils.getPercent(flows.small_outflow_percentage) + "%");
        tagging.add("中单" + BHUtils.getPercent(flows.middle_outflow_percentage) + "%");
        tagging.add("大单" + BHUtils.getPercent(flows.big_outflow_percentage) + "%");

        pcvTurnovery.setData(datas).setTagging(tagging).refresh();

        List<String> typeBy_X = new ArrayList();
        typeBy_X.add("大单");
        typeBy_X.add("中单");
        typeBy_X.add("小单");

        // Both bar lists run big, middle, small to match the three x labels, and unlike the pie
        // they carry converted amounts.
        List<Float> typeInflow = new ArrayList<>();
        List<Float> typeOutflow = new ArrayList<>();
        typeInflow.add(flows.big_inflow * rate);
        typeInflow.add(flows.middle_inflow * rate);
        typeInflow.add(flows.small_inflow * rate);
        typeOutflow.add(flows.big_outflow * rate);
        typeOutflow.add(flows.middle_outflow * rate);
        typeOutflow.add(flows.small_outflow * rate);
        bbcvTurnoverBy.setData(typeBy_X, typeInflow, typeOutflow);
    }

    public void setMonitoringTag(String tag) {
        this.monitoringTag = tag;
        ll_make_monitoring.setVisibility(VISIBLE);

    }

    /**
     * Builds two parts. One is a chart of at most the first seven entries of json.flows. The other
     * is a row of at most four total cells from json.sums. Each part is hidden when its list is
     * null or empty.
     */
    public void setHistory(FundFlowsHistoryDataJson json) {
        this.usd_cny_rate = json.usd_cny_rate;
        ll_flow_history.setVisibility(VISIBLE);

        float rate = 1f;
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "CNY")) {
            rate = json.usd_cny_rate;
        } else {
            rate = 1f;
        }
        List<FundFlowsHistoryJson> flows = new ArrayList();
        flowHistorys = json.flows;
        if (flowHistorys != null && flowHistorys.size() > 0) {
            ffhvView.setVisibility(VISIBLE);
            // With more than seven entries only the first seven are charted; subList gives a view
            // backed by json.flows rather than a copy.
            if (flowHistorys.size() > 7) {
                flows = flowHistorys.subList(0, 7);
            } else {
                flows.addAll(flowHistorys);
            }
            List<Float> datas = new ArrayList<>();
            // entries come newest first; insert at the front so the chart runs oldest to newest
            for (FundFlowsHistoryJson f : flows) {

                datas.add(0, rate * f.pure_inflow_usd);
            }
            // Since entries run newest first, the last kept entry labels the start and the first
            // labels the end. For example, daily entries from the 7th back to the 1st give
            // 01-style start "MM/dd" of the 1st and an end of the 7th. A single entry sets only
            // the start label. Times are multiplied by 1000 to become milliseconds.
            if (flows.size() > 0) {
                ffhvView.setXDataStart(BHTimeUtils.getTimeFormat(flows.get(flows.size() - 1).time * 1000L, "MM/dd"));
            }
            if (flows.size() > 1) {
                ffhvView.setXDataStop(BHTimeUtils.getTimeFormat(flows.get(0).time * 1000L, "MM/dd"));
            }
            ffhvView.setData(datas);
        } else {
            ffhvView.setVisibility(GONE);
        }
        // Cleared before the branch so that a call without sums leaves no cells from an earlier
        // call.
        ll_history_net_inflow.removeAllViews();


        if (json.sums != null && json.sums.size() > 0) {
            List<FundFlowsHistoryJson> flows2 = new ArrayList();
            if (json.sums.size() > 4) {
                flows2 = json.sums.subList(0, 4);
            } else {
                flows2.addAll(json.sums);
            }
            // Each cell gets an equal integer share of the screen width less 40dp. For example,
            // 1080px less 120px at 3x density leaves 960px, so four sums give 240px per cell.
            int width = UIUtils.getScreenWidth() - UIUtils.dpToPx(40);
            ll_history_net_inflow.removeAllViews();
            ll_history_net_inflow.setVisibility(VISIBLE);
            // Walks from the last kept sum to the first, so the cells appear in reverse list
            // order.
            for (int i = flows2.size() - 1; i >= 0; i--) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_coin_history_net_inflow, null);
                TextView tv_title = view.findViewById(R.id.tv_title);
                TextView tv_inflow = view.findViewById(R.id.tv_inflow);
                String title = "";
                // A day_count of 1 gets its own fixed title; any other count is prefixed to the
                // shared suffix.
                if (flows2.get(i).day_count == 1) {
                    title = "昨日净流入";
                } else {
                    title = flows2.get(i).day_count + "日净流入";
                }
                tv_title.setText(title);
                float net_inflow = flows2.get(i).pure_inflow_usd;
                int color;
                // Colour follows the sign of the unconverted USD value, as in setFlows, while the
                // text shows the converted amount.
                if (net_inflow > 0) {
                    color = BHUtils.getUpTextColor(mContext);
                } else if (net_inflow == 0) {
                    color = mContext.getResources().getColor(R.color.CT_3);
                } else {
                    color = BHUtils.getDownTextColor(mContext);
                }
                tv_inflow.setTextColor(color);
                tv_inflow.setText(BHUtils.getMoney(flows2.get(i).pure_inflow_usd * rate));
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width / flows2.size(), ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                ll_history_net_inflow.addView(view);
            }

        } else {
            ll_history_net_inflow.setVisibility(GONE);
        }

    }


    /**
     * Charts each entry's net flow, inflow minus outflow, times the rate when CNY is selected.
     * Each point is labelled by its time through getTodayFormat, so the two lists stay
     * index-aligned. For example, inflow 500 and outflow 800 with USD selected give -300. A null
     * list throws in the loop.
     */
    public void setMinutes_15(float usd_cny_rate, List<FundinutesDistributionJson> minutes_15) {
        this.minutes_15 = minutes_15;
        ll_flow_endency.setVisibility(VISIBLE);
        List<Float> datas = new ArrayList<>();
        List<String> taggings = new ArrayList<>();
        float rate = 1f;
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "CNY")) {
            rate = usd_cny_rate;
        } else {
            rate = 1f;
        }
        for (FundinutesDistributionJson m : minutes_15) {
            datas.add((m.inflow - m.outflow) * rate);
            taggings.add(BHTimeUtils.getTodayFormat(m.time * 1000L));

        }

        ffdView.setData(datas, taggings);
    }

    /**
     * Applies one visibility to all four data sections at once; the empty text is left as it is.
     */
    public void setVisibilityCoinFund(int visibility) {
        this.ll_fund_by_price.setVisibility(visibility);
        this.ll_make_monitoring.setVisibility(visibility);
        this.ll_flow_history.setVisibility(visibility);
        this.ll_flow_endency.setVisibility(visibility);
    }

    /**
     * Applies one visibility to both the empty text and the monitoring section. Because onClick
     * checks the empty text for GONE, this also decides whether the monitoring title opens
     * anything.
     */
    public void setVisibilityEmpty(int visibility) {
        this.tv_empty.setVisibility(visibility);
        this.ll_make_monitoring.setVisibility(visibility);
    }

    public void setXch_pair_id(String xch_pair_id) {
        this.xch_pair_id = xch_pair_id;
    }

    public void setCoin_tid(String coin_tid) {
        this.coin_tid = coin_tid;
    }
}
