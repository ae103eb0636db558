/*
 * A full-screen landscape market chart that the caller adds onto the activity's content root and
 * later removes. It switches between a candle chart (an interval in seconds) and a time-share
 * chart (interval 0, fixed 60-second bars), and both share one adapter. Data is fetched in pages
 * of up to 200 bars, each ending where the previous one started, and each new request cancels the
 * one before it. The caller sets the pair id, interval and quote, then calls start and onRefresh.
 * The close button removes the view and toggles the activity's orientation back.
 */
package io.ixrizo.community.ui.kline;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;
import com.android.support.statusbar.StatusBarCompat;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.api.kline.KlineApi;
import io.ixrizo.community.api.kline.KlineService;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.kline.KlineBean;
import io.ixrizo.community.json.kline.KlineListBean;
import io.ixrizo.community.json.kline.XchPair;
import io.ixrizo.community.json.quote.PairJson;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.indicator.KlineIndicatorTitleView;
import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.imp.OnClickSurfaceListener;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;
import io.ixrizo.community.widget.klineview.view.kview.BaseKlineView;
import io.ixrizo.community.widget.klineview.view.kview.KLineScollView;
import io.ixrizo.community.widget.klineview.view.scolltime.TimeScollView;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Hosts both chart views, the header and footer indicator buttons, the time tabs and the quote
 * header, and handles their clicks itself.
 */
public class KLineViewLandscapeLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Seconds per candle for the candle chart; 0 selects the time-share chart, and onClick and
     * showIndex use it to decide which view is active.
     */
    private int interval;

    @BindView(R.id.tv_kdj)
    TextView tv_kdj;
    @BindView(R.id.tv_macd)
    TextView tv_macd;
    @BindView(R.id.tv_rsi)
    TextView tv_rsi;
    @BindView(R.id.tv_val)
    TextView tv_val;

    @BindView(R.id.tv_boll)
    TextView tvBoll;
    @BindView(R.id.tv_hide)
    TextView tvHide;
    @BindView(R.id.tv_ma)
    TextView tvMa;

    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_price_rmb)
    TextView tv_price_rmb;
    @BindView(R.id.tv_change_ratio)
    TextView tv_change_ratio;

    @BindView(R.id.KLineStockView)
    KLineScollView mKLineStockView;
    @BindView(R.id.timeScollView)
    TimeScollView timeScollView;
    @BindView(R.id.tv_index_time)
    TextView tv_index_time;
    @BindView(R.id.tv_index_open)
    TextView tv_index_open;
    @BindView(R.id.tv_index_high)
    TextView tv_index_high;
    @BindView(R.id.tv_index_low)
    TextView tv_index_low;
    @BindView(R.id.tv_index_close)
    TextView tv_index_close;
    @BindView(R.id.tv_index_volume)
    TextView tv_index_volume;
    @BindView(R.id.tv_index_change_amount)
    TextView tv_index_change_amount;
    @BindView(R.id.tv_index_change_ratio)
    TextView tv_index_change_ratio;
    @BindView(R.id.ll_show_index)
    View ll_show_index;

    private KlineAdapter mAdapter;
    @BindView(R.id.fl_progress)
    View fl_progress;

    /**
     * Number of bars requested per page; the window length is this times the bar size in seconds.
     */
    private static final int limit = 200;

    /**
     * Start of the most recently requested window; load-more uses it as the end of the next, older
     * window.
     */
    private long from_ts;
    private String xchPairId;


    private CompositeSubscription compositeDisposable = new CompositeSubscription();
    private KlineApi klineApi = new KlineApi();
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_cny_name)
    TextView tv_cny_name;
    @BindView(R.id.tv_volume)
    TextView tv_volume;
    @BindView(R.id.tv_low)
    TextView tv_low;
    @BindView(R.id.tv_high)
    TextView tv_high;

    /**
     * When true, start and setOrientation leave the activity's orientation and window flags alone
     * and only add or remove the view.
     */
    public boolean isLandscapeOut = false;
    /**
     * Applied to the status bar by setOrientation when the view is closed.
     */
    public int statusBarColor = getResources().getColor(R.color.CC_11);


    @BindView(R.id.indicator_time)
    KlineIndicatorTitleView indicator_time;
    @BindView(R.id.indicator_1m)
    KlineIndicatorTitleView indicator_1m;
    @BindView(R.id.indicator_5m)
    KlineIndicatorTitleView indicator_5m;
    @BindView(R.id.indicator_15m)
    KlineIndicatorTitleView indicator_15m;
    @BindView(R.id.indicator_30m)
    KlineIndicatorTitleView indicator_30m;
    @BindView(R.id.indicator_1h)
    KlineIndicatorTitleView indicator_1h;
    @BindView(R.id.indicator_4h)
    KlineIndicatorTitleView indicator_4h;
    @BindView(R.id.indicator_1d)
    KlineIndicatorTitleView indicator_1d;
    @BindView(R.id.indicator_7d)
    KlineIndicatorTitleView indicator_7d;

    /**
     * The activity's content root, which start adds this layout to and setOrientation removes it
     * from.
     */
    ViewGroup viewGroup;

    public KLineViewLandscapeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public KLineViewLandscapeLayout(Context context) {
        this(context, null);
    }

    public KLineViewLandscapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // The context must be an Activity or this cast throws, so the layout can only be built
        // from an activity context.
        viewGroup = (ViewGroup) ((Activity)getContext()).findViewById(android.R.id.content);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_kline_landscape, this);
        // Binding must follow inflation, because the bound fields and click handlers refer to
        // views inside the inflated layout.
        ButterKnife.bind(this);


        mAdapter = new KlineAdapter();
        mKLineStockView.setAdapter(mAdapter);
        // Load-more stays off for the candle chart until a non-empty page arrives in loadData's
        // onNext.
        mKLineStockView.setEnableLoadmore(false);
        mKLineStockView.setOnClickSurfaceListener(new OnClickSurfaceListener() {

            /**
             * loadmore
             * @return
             */
            @Override
            public boolean onDownload() {
                // Fetches the window that ends at the current page start, so older candles are
                // requested and later prepended.
                loadData(interval, from_ts, true);
                return false;
            }

            /**
             * diy click listener
             * @return
             */
            @Override
            public boolean onKLClick() {
                return false;
            }

            @Override
            public void showIndicateQuotation(QuotationBean mStockTopBean) {
                showIndex(mStockTopBean);
            }

            @Override
            public void hideIndicateQuotation() {
                hideIndex();
            }
        });

        // Unlike the candle chart, the time-share chart allows load-more from the start.
        timeScollView.setEnableLoadmore(true);
        timeScollView.setOnClickSurfaceListener(new OnClickSurfaceListener() {
            @Override
            public boolean onDownload() {
                loadTime(from_ts, true);
                return false;
            }

            @Override
            public boolean onKLClick() {
                return false;
            }

            @Override
            public void showIndicateQuotation(QuotationBean mStockTopBean) {
                showIndex(mStockTopBean);
            }

            @Override
            public void hideIndicateQuotation() {
                hideIndex();
            }
        });
        // The up-red setting swaps which of two colors marks rises and falls; flat bars always
        // take the rise color.
        mKLineStockView.setColorPing(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        mKLineStockView.setColorRise(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        mKLineStockView.setColorFall(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.CT_4) : getResources().getColor(R.color.FBPT_1));

        timeScollView.setColorPing(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        timeScollView.setColorRise(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        timeScollView.setColorFall(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.CT_4) : getResources().getColor(R.color.FBPT_1));

        mKLineStockView.resetCanvas();


        setOnClickListener(this);

    }


    public KLineViewLandscapeLayout setXchPairId(String xchPairId) {
        this.xchPairId = xchPairId;
        return this;
    }

    public KLineViewLandscapeLayout setData(List<KlineBean> data) {
        mAdapter.setData(data);
        return this;
    }

    /**
     * Only marks the matching time tab and does not load anything; onRefresh performs the load.
     * Candle tabs are found by a tag equal to the interval as a string, for example 3600 finds the
     * tag "3600".
     */
    public KLineViewLandscapeLayout setInterval(int interval) {
        this.interval = interval;
        onDeselecteds();
        // A nonzero interval with no tagged tab leaves every tab deselected.
        if (interval != 0) {
            KlineIndicatorTitleView v = (KlineIndicatorTitleView) findViewWithTag("" + interval);
            if (v != null) {
                v.onSelected();
            }
        }else{
            indicator_time.onSelected();
        }
        return this;
    }


    /**
     * Picks the chart's time unit from the bar size: 86400 and 604800 give 2, 300 to 14400 give 0,
     * and 60 gives 1.
     */
    private void loadData(int interval) {
        if (interval >= 86400) {
            mKLineStockView.setTIME_UNIT(2);
        } else if (interval > 60) {
            mKLineStockView.setTIME_UNIT(0);
        } else {
            mKLineStockView.setTIME_UNIT(1);
        }

        timeScollView.setVisibility(GONE);
        mKLineStockView.setVisibility(VISIBLE);
        // Reattaches the shared adapter, since the time-share chart may have taken it, and clears
        // it so the first page replaces rather than appends.
        mKLineStockView.setAdapter(mAdapter);
        mAdapter.clearData();
        // The first page ends at the current time in epoch seconds.
        loadData(interval, System.currentTimeMillis() / 1000, false);

    }

    /**
     * With isLoad false the response replaces the adapter's data, and with isLoad true it is
     * prepended as older history.
     */
    private void loadData(int interval, long to_ts, boolean isLoad) {
        this.interval = interval;
        // The time-share mode has no candle request, so only the stored interval changes.
        if (interval == 0) return;
        // Cancels any request still in flight so that a late response cannot overwrite the newer
        // view.
        compositeDisposable.clear();
        fl_progress.setVisibility(VISIBLE);
        JSONObject object = new JSONObject();
        // Example: interval 300 and to_ts 1,000,000 give from_ts 1,000,000 − 300 × 200 = 940,000.
        // This is stored before the call returns so the next load-more ends here.
        from_ts = to_ts - interval * limit;
        object.put("xch_pair_id", xchPairId);
        object.put("interval", interval);
        object.put("from_ts", from_ts);
        object.put("to_ts", to_ts);

        Subscriber<KlineListBean<KlineBean>> mSubscriber = new Subscriber<KlineListBean<KlineBean>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                fl_progress.setVisibility(GONE);
                // A failed load-more keeps the previous page start so the same window is requested again.
                if (isLoad) from_ts = to_ts;
                mKLineStockView.finishLoadmore();
            }

            @Override
            public void onNext(KlineListBean<KlineBean> mKlineListBean) {
                // Hides the spinner on success; onError hides it the same way.
                fl_progress.setVisibility(GONE);
                if (!isLoad) {
                    mAdapter.setData(mKlineListBean.list);
                } else {
                    mAdapter.addHeaderData(mKlineListBean.list);
                }
                // Releases the chart's load-more state whether the page was empty or not.
                mKLineStockView.finishLoadmore();

                // An empty page means no older data, so further load-more is switched off until a
                // later page has bars.
                if (mKlineListBean.list.size() > 0) {
                    mKLineStockView.setEnableLoadmore(true);
                } else {
                    mKLineStockView.setEnableLoadmore(false);
                }
            }
        };
        klineApi.quotationKlines(xchPairId, interval, from_ts, to_ts).observeOn(AndroidSchedulers.mainThread()).subscribe(mSubscriber);
        // Tracked so the next request or detaching from the window can unsubscribe it.
        compositeDisposable.add(mSubscriber);
    }

    private void loadTime() {
        // Setting interval to 0 makes onClick, onRefresh and showIndex treat the time-share chart
        // as the active view.
        interval = 0;

        mKLineStockView.setVisibility(GONE);
        timeScollView.setVisibility(View.VISIBLE);


        // The same adapter is moved to the time-share chart and cleared before its first page.
        timeScollView.setAdapter(mAdapter);
        mAdapter.clearData();

        loadTime(System.currentTimeMillis() / 1000, false);
    }

    private void loadTime(long to_ts, boolean isLoad) {
        compositeDisposable.clear();
        fl_progress.setVisibility(VISIBLE);
        // The window is fixed at 200 one-minute bars; for example, to_ts 1,000,000 gives from_ts
        // 988,000.
        from_ts = to_ts - limit * 60;

        Subscriber<KlineListBean<KlineBean>> mSubscriber = new Subscriber<KlineListBean<KlineBean>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                fl_progress.setVisibility(GONE);
                // A failed load-more keeps the previous page start so the same window is requested again.
                if (isLoad) from_ts = to_ts;
                timeScollView.finishLoadmore();
            }

            @Override
            public void onNext(KlineListBean<KlineBean> mKlineListBean) {
                fl_progress.setVisibility(GONE);
                if (!isLoad) {
                    mAdapter.setData(mKlineListBean.list);
                } else {
                    mAdapter.addHeaderData(mKlineListBean.list);
                }
                timeScollView.finishLoadmore();

                if (mKlineListBean.list.size() > 0) {
                    timeScollView.setEnableLoadmore(true);
                } else {
                    timeScollView.setEnableLoadmore(false);
                }

            }
        };
        // Always requests 60-second bars, whatever interval was selected earlier.
        klineApi.quotationKlines(xchPairId, 60, from_ts, to_ts).observeOn(AndroidSchedulers.mainThread()).subscribe(mSubscriber);
        compositeDisposable.add(mSubscriber);
    }


    /**
     * Reloads the current mode from the present time, discarding earlier pages.
     */
    public void onRefresh() {
        if (interval != 0) {
            loadData(interval);
        } else {
            loadTime();
        }
    }

    @OnClick({
            R.id.iv_close,
            R.id.tv_ma,
            R.id.tv_boll,
            R.id.tv_hide,
            R.id.ll_show_index,
            R.id.tv_val,
            R.id.tv_macd,
            R.id.tv_kdj,
            R.id.tv_rsi})
    @Override
    public void onClick(View v) {

        // Indicator changes and refreshes go to whichever chart is currently shown.
        BaseKlineView mKlineView = interval != 0 ? mKLineStockView : timeScollView;
        switch (v.getId()) {

            case R.id.tv_rsi:
                // Footer buttons do nothing when already selected, while header buttons below
                // always reapply and refresh.
                if (!v.isSelected()) {
                    setTargetFooterIndex(3);
                    mKlineView.onRefresh();
                }
                break;
            case R.id.tv_kdj:
                if (!v.isSelected()) {
                    setTargetFooterIndex(2);
                    mKlineView.onRefresh();
                }
                break;
            case R.id.tv_macd:
                if (!v.isSelected()) {
                    setTargetFooterIndex(1);
                    mKlineView.onRefresh();
                }
                break;
            case R.id.tv_val:
                if (!v.isSelected()) {
                    setTargetFooterIndex(0);
                    mKlineView.onRefresh();
                }
                break;
            case R.id.tv_ma:
                setTargetHeaderIndex(0);
                mKlineView.onRefresh();
                break;
            case R.id.tv_boll:
                setTargetHeaderIndex(1);
                mKlineView.onRefresh();
                break;
            case R.id.tv_hide:
                setTargetHeaderIndex(2);
                mKlineView.onRefresh();
                break;
            // Closing removes the view and restores the orientation through setOrientation.
            case R.id.iv_close:
                setOrientation();
                break;
        }
        // Runs for every click, including one on the layout itself, so the crosshair and index
        // panel state are reset on both charts.
        timeScollView.closeIndicateLine();
        mKLineStockView.closeIndicateLine();
    }

    /**
     * 切换时间
     *
     * @param v
     */
    @OnClick({
            R.id.indicator_1m,
            R.id.indicator_5m,
            R.id.indicator_15m,
            R.id.indicator_30m,
            R.id.indicator_1h,
            R.id.indicator_4h,
            R.id.indicator_1d,
            R.id.indicator_7d,
            R.id.indicator_time
    })
    public void onSwitchTimeClick(View v) {
        // Tapping the tab that is already selected does not reload.
        if (v.isSelected()) return;
        onDeselecteds();
        ((KlineIndicatorTitleView) v).onSelected();
        switch (v.getId()) {
            case R.id.indicator_time:
                loadTime();
                break;
            // The values passed below are bar sizes in seconds, from one minute up to seven days.
            case R.id.indicator_1m:
                loadData(60);
                break;
            case R.id.indicator_5m:
                loadData(300);
                break;
            case R.id.indicator_15m:
                loadData(900);
                break;
            case R.id.indicator_30m:
                loadData(1800);
                break;
            case R.id.indicator_1h:
                loadData(3600);
                break;
            case R.id.indicator_4h:
                loadData(14400);
                break;
            case R.id.indicator_1d:
                loadData(86400);
                break;
            case R.id.indicator_7d:
                loadData(604800);
                break;
        }
    }

    /**
     * Both charts get the same header index, so switching between them keeps the choice. Values 0,
     * 1 and 2 select MA, BOLL and hide; any other value leaves all three buttons unselected.
     */
    public void setTargetHeaderIndex(int targetHeaderIndex) {
        timeScollView.setTargetHeaderIndex(targetHeaderIndex);
        mKLineStockView.setTargetHeaderIndex(targetHeaderIndex);
        tvMa.setSelected(targetHeaderIndex == 0);
        tvBoll.setSelected(targetHeaderIndex == 1);
        tvHide.setSelected(targetHeaderIndex == 2);
    }

    /**
     * Indexes 1 to 3 select MACD, KDJ and RSI. Any other value selects the volume button, but the
     * raw index is still passed to both charts.
     */
    public void setTargetFooterIndex(int targetFooterIndex) {
        tv_macd.setSelected(false);
        tv_kdj.setSelected(false);
        tv_rsi.setSelected(false);
        tv_val.setSelected(false);
        switch (targetFooterIndex) {
            case 1:
                tv_macd.setSelected(true);
                break;
            case 2:
                tv_kdj.setSelected(true);
                break;
            case 3:
                tv_rsi.setSelected(true);
                break;

            default:
                tv_val.setSelected(true);
                break;

        }

        timeScollView.setTargetFooterIndex(targetFooterIndex);
        mKLineStockView.setTargetFooterIndex(targetFooterIndex);
    }

    public void start() {
        try {
            if (!isLandscapeOut) {
                Activity activity = (Activity) getContext();
                // Landscape and full screen are forced only when the device is in portrait at that
                // moment.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            this.setPadding(0, 0, 0, 0);
            // The id lets setOrientation find this view on the content root and remove it.
            this.setId(R.id.view_market);
            this.setFitsSystemWindows(true);
            // Starts with the index panel hidden until a chart reports a touched bar.
            hideIndex();
            viewGroup.addView(this);
        } catch (IllegalStateException e) {
            ToastUtil.showLENGTH_SHORT("Try Again Later");
        }

    }


    /**
     * Overloads View.setTag(Object), so only calls whose argument is typed as QuotePairJson reach
     * this. The quote inside must be non-null because setText reads it straight away.
     */
    public void setTag(QuotePairJson mTag) {
        this.mTag = mTag;
        setText();
    }

    private QuotePairJson mTag;

    private void setText() {
        tv_price.setText(BHUtils.getMarketMoney(mTag.quote.price));
        // Shows the converted price in USD when the market unit is "USD", and otherwise in CNY.
        if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
            tv_price_rmb.setText("≈" + BHUtils.getMarketMoney(mTag.quote.prices.USD) + "USD");
        } else {
            tv_price_rmb.setText("≈" + BHUtils.getMarketMoney(mTag.quote.prices.CNY) + "CNY");
        }


        int textColor;
        // The 24-hour change sign picks the color for the ratio and both prices. Zero uses a
        // neutral color, and only positive values get a "+" prefix; the up-red setting swaps the
        // other two colors.
        if (mTag.quote.changepct24hour < 0) {
            if (SettingManager.getInstance().getUpRed()) {
                textColor = getResources().getColor(R.color.CT_4);
            } else {
                textColor = getResources().getColor(R.color.CR);
            }
            tv_change_ratio.setText(BHUtils.getPercent(mTag.quote.changepct24hour) + "%");
        } else if (mTag.quote.changepct24hour == 0) {
            textColor = getResources().getColor(R.color.CT_3);
            tv_change_ratio.setText(BHUtils.getPercent(mTag.quote.changepct24hour) + "%");
        } else {
            if (SettingManager.getInstance().getUpRed()) {
                textColor = getResources().getColor(R.color.CR);
            } else {
                textColor = getResources().getColor(R.color.CT_4);
            }
            tv_change_ratio.setText("+" + BHUtils.getPercent(mTag.quote.changepct24hour) + "%");
        }
        tv_change_ratio.setTextColor(textColor);
        tv_price.setTextColor(textColor);
        tv_price_rmb.setTextColor(textColor);

        // Values of zero or below are shown as the unknown text instead of a number.
        if (mTag.quote.volume24hour > 0) {
            tv_volume.setText(BHUtils.getMoney(mTag.quote.volume24hour));
        } else {
            tv_volume.setText(R.string.tag_open_unknown);
        }
        if (mTag.quote.high24hour > 0) {
            tv_high.setText(BHUtils.getMarketMoney(mTag.quote.high24hour));
        } else {
            tv_high.setText(R.string.tag_open_unknown);
        }
        if (mTag.quote.low24hour > 0) {
            tv_low.setText(BHUtils.getMarketMoney(mTag.quote.low24hour));
        } else {
            tv_low.setText(R.string.tag_open_unknown);
        }

        PairJson mFromCoinBean = mTag.from_coin;
        PairJson to_coin = mTag.to_coin;
        BaseTagJson exchange = mTag.exchange;
        // The pair name is written only when both coins and the exchange are present; otherwise
        // the previous name stays.
        if (mFromCoinBean != null && to_coin != null && exchange != null) {
            tv_name.setText(String.format("%s/%s", mFromCoinBean.symbol, to_coin.symbol));
            tv_cny_name.setText(mFromCoinBean.ch_name);
        }
    }

    /**
     * Removes the view by the id set in start. If isLandscapeOut is false, it flips the
     * orientation relative to the current one, leaves full screen and shows the system UI again.
     * The status bar color is applied in either case.
     */
    public void setOrientation() {
        try {
            Activity activity = (Activity) getContext();
            if(activity!=null){
                View marketView = viewGroup.findViewById(R.id.view_market);
                viewGroup.removeView(marketView);
                if (!isLandscapeOut) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                StatusBarCompat.setStatusBarColor(activity, statusBarColor);
            }
        } catch (IllegalStateException e) {
            ToastUtil.showLENGTH_SHORT("旋转屏幕出现异常，稍后再试");
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes pending chart loads so their callbacks cannot touch views after removal.
        compositeDisposable.clear();
        super.onDetachedFromWindow();
    }


    /**
     * Fills the floating index panel from the bar a chart reports as touched.
     */
    private void showIndex(QuotationBean mQuotationBean) {
        ll_show_index.setVisibility(VISIBLE);
        // The time label uses the candle view's unit, or the 60-second unit (1) when the
        // time-share view is the one showing.
        String timeS = mQuotationBean.getTimeS(interval != 0 ? mKLineStockView.getTIME_UNIT() : 1);
        double close = mQuotationBean.getClose();
        double high = mQuotationBean.getHigh();
        double low = mQuotationBean.getLow();
        double open = mQuotationBean.getOpen();
        double volume = mQuotationBean.getVolume();
        double changeAmount = mQuotationBean.getChangeAmount();
        double changeRatio = mQuotationBean.getChangeRatio();
        String openStr = NumberUtils.getMarketMoney(open);
        String highStr = NumberUtils.getMarketMoney(high);
        String lowStr = NumberUtils.getMarketMoney(low);
        String closeStr = NumberUtils.getMarketMoney(close);
        String priceChangeString = NumberUtils.getMarketMoney(changeAmount);
        String changeRatioString = BHUtils.getPercent(changeRatio);
        int color;

        // Integer.MAX_VALUE is tested before the final branch because it is positive; it shows "-
        // -" for both change fields in the neutral color.
        if (changeAmount < 0) {
            if (SettingManager.getInstance().getUpRed()) {
                color = getResources().getColor(R.color.CT_4);
            } else {
                color = getResources().getColor(R.color.CR);
            }
            tv_index_change_ratio.setText(changeRatioString + "%");
        } else if (changeAmount == 0) {
            tv_index_change_ratio.setText(changeRatioString + "%");
            color = getResources().getColor(R.color.CT_3);
        } else if (changeAmount == Integer.MAX_VALUE) {
            color = getResources().getColor(R.color.CT_3);
            tv_index_change_ratio.setText("- -");
            priceChangeString = "- -";
        } else {
            tv_index_change_ratio.setText("+" + changeRatioString + "%");
            if (SettingManager.getInstance().getUpRed()) {
                color = getResources().getColor(R.color.CR);
            } else {
                color = getResources().getColor(R.color.CT_4);
            }
        }
        // The open, high, low, close and volume fields are set in every branch; only the change
        // texts and color depend on the sign.
        tv_index_time.setText(timeS);
        tv_index_open.setText(openStr);
        tv_index_high.setText(highStr);
        tv_index_low.setText(lowStr);
        tv_index_close.setText(closeStr);
        tv_index_volume.setText(NumberUtils.getMarketMoney(volume));
        tv_index_change_amount.setText(priceChangeString);
        tv_index_change_amount.setTextColor(color);
        tv_index_change_ratio.setTextColor(color);
    }

    private void hideIndex() {
        ll_show_index.setVisibility(GONE);
    }


    /**
     * Clears the highlight on all nine time tabs before one is selected.
     */
    private void onDeselecteds() {
        indicator_time.onDeselected();
        indicator_1m.onDeselected();
        indicator_5m.onDeselected();
        indicator_15m.onDeselected();
        indicator_30m.onDeselected();
        indicator_1h.onDeselected();
        indicator_4h.onDeselected();
        indicator_1d.onDeselected();
        indicator_7d.onDeselected();
    }


    /**
     * Fetches the pair's quote in the current market unit and fills the header through setTag.
     * This request is separate from the chart loads.
     */
    public void getXchPair() {

        JSONObject json = new JSONObject();
        json.put("xch_pair_id", xchPairId);
        json.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
        HttpEngine.getInstance().create(KlineService.class).getXchPair(json).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<XchPair>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLENGTH_SHORT(e.getMessage());
            }

            @Override
            public void onNext(XchPair mXchPair) {
                // The pair and its quote are checked because setText dereferences the quote
                // directly.
                if (mXchPair.xch_pair != null && mXchPair.xch_pair.quote != null) {
                    setTag(mXchPair.xch_pair);
                }
            }
        });
    }
}
