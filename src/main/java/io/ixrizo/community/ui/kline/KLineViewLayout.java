/*
 * Shows a trading pair's quote header above one of two charts: a candlestick chart
 * (KLineScollView) or a time-share chart (TimeScollView), both fed by one shared KlineAdapter. The
 * interval field picks the mode: 0 means time-share, and any other value is the bar length in
 * seconds. Tabs, popup menus and chart callbacks all end in loadData or loadTime, which fetch a
 * page of bars through KlineApi for the window from_ts..to_ts. A fresh load replaces the adapter
 * data, while a load-more prepends older bars and moves from_ts further back. Only one request is
 * live at a time because compositeDisposable is cleared before each one. setXchPairId should be
 * called before any load, since every request sends that id.
 */
package io.ixrizo.community.ui.kline;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.api.kline.KlineApi;
import io.ixrizo.community.json.kline.KlineBean;
import io.ixrizo.community.json.kline.KlineListBean;
import io.ixrizo.community.json.quote.QuotePairJson;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.SettingManager;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.indicator.KlineIndicatorTitleNewsView;
import io.ixrizo.community.widget.indicator.KlineIndicatorTitleView;
import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.imp.OnClickSurfaceListener;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;
import io.ixrizo.community.widget.klineview.view.kview.BaseKlineView;
import io.ixrizo.community.widget.klineview.view.kview.KLineScollView;
import io.ixrizo.community.widget.klineview.view.scolltime.TimeScollView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class KLineViewLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Holds the subscriber of the current kline request. It is cleared before each new request and
     * on detach, so a late response can't overwrite newer data or touch detached views.
     */
    private CompositeSubscription compositeDisposable = new CompositeSubscription();
    /**
     * Bar length in seconds for the candlestick chart, or 0 for time-share mode. The default 900
     * is the same value the 15m tab loads.
     */
    public int interval = 900;
    /**
     * Any callbacks queued here are dropped in onDetachedFromWindow.
     */
    protected Handler handler = new Handler();
    private KlineApi klineApi = new KlineApi();
    /**
     * Bars per page. With interval 900 one page spans 900 * 200 = 180000 seconds.
     */
    private final static int limit = 200;
    /**
     * Pair id sent with every kline request. It stays null until setXchPairId is called.
     */
    private String xchPairId;
    /**
     * The menu most recently opened by showPopWindow. The indicator cases in onClick look up the
     * sibling rows through its content view, because those clicks come from that view.
     */
    private PopupWindow popupWindow = null;
    private int animationDuration = 300;
    @BindView(R.id.ll_top)
    View ll_top;
    @BindView(R.id.KLineStockView)
    KLineScollView mKLineStockView;
    @BindView(R.id.fl_kline_view)
    View fl_kline_view;
    @BindView(R.id.fl_progress)
    View fl_progress;
    @BindView(R.id.kl_indicator_titleView)
    KlineIndicatorTitleNewsView kl_indicator_titleView;
    @BindView(R.id.fl_kline_table)
    View fl_kline_table;
    @BindView(R.id.indicator_1h)
    KlineIndicatorTitleNewsView indicator_1h;
    @BindView(R.id.indicator_15m)
    KlineIndicatorTitleNewsView indicator_15m;
    @BindView(R.id.indicator_4h)
    KlineIndicatorTitleNewsView indicator_4h;
    @BindView(R.id.indicator_time)
    KlineIndicatorTitleView indicator_time;
    @BindView(R.id.timeScollView)
    TimeScollView timeScollView;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_price_rmb)
    TextView tv_price_rmb;
    @BindView(R.id.tv_pct)
    TextView tv_pct;
    @BindView(R.id.tv_trade_count_24h)
    AutoResizeTextView tv_trade_count_24h;
    @BindView(R.id.tv_trade_money_24h)
    AutoResizeTextView tv_trade_money_24h;
    @BindView(R.id.cl_trade_money_24h)
    View cl_trade_money_24h;
    @BindView(R.id.tv_trade_high_24h)
    AutoResizeTextView tv_trade_high_24h;
    @BindView(R.id.tv_trade_low_24h)
    AutoResizeTextView tv_trade_low_24h;
    @BindView(R.id.cl_trade_high_24h)
    View cl_trade_high_24h;
    @BindView(R.id.ll_show_index)
    View ll_show_index;
    @BindView(R.id.tv_index_time)
    AutoResizeTextView tv_index_time;
    @BindView(R.id.tv_index_change_ratio)
    AutoResizeTextView tv_index_change_ratio;
    @BindView(R.id.tv_index_open)
    AutoResizeTextView tv_index_open;
    @BindView(R.id.tv_index_high)
    AutoResizeTextView tv_index_high;
    @BindView(R.id.tv_index_low)
    AutoResizeTextView tv_index_low;
    @BindView(R.id.tv_index_close)
    AutoResizeTextView tv_index_close;
    @BindView(R.id.tv_index_volume)
    AutoResizeTextView tv_index_volume;
    @BindView(R.id.tv_index_change_amount)
    AutoResizeTextView tv_index_change_amount;
    /**
     * Height given to fl_kline_view. It is set once by the first measured layout pass in initView,
     * or later by setKlineHeight.
     */
    public int klineHeight;
    /**
     * Shared by both charts. Whichever chart is made visible receives it through setAdapter before
     * data is loaded.
     */
    public KlineAdapter mAdapter;
    /**
     * Quote of the pair. setText renders it into the header, and the landscape layout receives it
     * as its tag.
     */
    public QuotePairJson mTag;

    /**
     * Start time, in epoch seconds, of the oldest page requested. A load-more passes it as the
     * next to_ts, so consecutive pages join end to end with no gap.
     */
    private long from_ts;


    /**
     * The other constructors delegate here, so initView runs exactly once per instance. The
     * context must be an Activity because initView casts it.
     */
    public KLineViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    public KLineViewLayout(Context context) {
        this(context, null);
    }

    public KLineViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Inflates and binds the layout, then wires both charts to the shared adapter. Each chart's
     * onDownload callback is its load-more hook: it requests the page that ends at from_ts with
     * isLoad true, so older bars are prepended. The show and hide callbacks toggle the crosshair
     * readout row.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_kline_view, this);
        ButterKnife.bind(this);
        mAdapter = new KlineAdapter();
        mKLineStockView.setAdapter(mAdapter);
        mKLineStockView.setEnableLoadmore(true);
        mKLineStockView.setOnClickSurfaceListener(new OnClickSurfaceListener() {
            @Override
            public boolean onDownload() {
                // Reuses the current interval. When interval is 0, loadData returns without making
                // a request.
                loadData(interval, from_ts, true);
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
        // With getUpRed true, flat and rising bars use FBPT_1 and falling bars use CT_4. With it
        // false, the colours swap. The same rule is applied to both charts.
        mKLineStockView.setColorPing(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        mKLineStockView.setColorRise(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        mKLineStockView.setColorFall(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.CT_4) : getResources().getColor(R.color.FBPT_1));

        timeScollView.setColorPing(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        timeScollView.setColorRise(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.FBPT_1) : getResources().getColor(R.color.CT_4));
        timeScollView.setColorFall(SettingManager.getInstance().getUpRed() ? getResources().getColor(R.color.CT_4) : getResources().getColor(R.color.FBPT_1));

        // The canvas is reset after the colours are set so the first draw uses them.
        mKLineStockView.resetCanvas();

        setOnClickListener(this);
        // This cast throws ClassCastException if the view was inflated with a context that is not
        // an Activity.
        final View decor = ((Activity) getContext()).findViewById(android.R.id.content);
        ll_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int topHeight = ll_top.getMeasuredHeight();

                if (topHeight <= 0) {// not measured yet, wait for the next layout pass
                    return;
                }
                // The chart gets the content height minus the header height minus 148 dp. Example:
                // content 1800 px, header 400 px, and 148 dp equal to 444 px gives 1800 - 400 -
                // 444 = 956 px.
                int sScreenHeight = decor.getHeight();
                klineHeight = sScreenHeight - topHeight - UIUtils.dpToPx(148.0F);

                final ViewGroup.LayoutParams mLayoutParams = fl_kline_view.getLayoutParams();
                mLayoutParams.height = klineHeight;
                fl_kline_view.setLayoutParams(mLayoutParams);
                // The listener is removed after the first measured pass so the height is computed
                // only once. Later changes must go through setKlineHeight.
                ll_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }


    /**
     * Clears every tab and the "more" title, then selects the clicked tab. 15m, 1h and 4h load
     * 900, 3600 and 14400 second bars. The time tab switches to time-share mode.
     */
    @OnClick({R.id.indicator_time, R.id.indicator_15m, R.id.indicator_1h, R.id.indicator_4h})
    public void onSwitchTimeClick(View v) {
        indicator_15m.onDeselected();
        indicator_1h.onDeselected();
        indicator_4h.onDeselected();
        indicator_time.onDeselected();
        kl_indicator_titleView.onDeselected();
        // Any interval picked earlier from the "more" menu no longer applies, so its title returns
        // to the default text.
        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.more));
        ((KlineIndicatorTitleView) v).onSelected();
        switch (v.getId()) {
            case R.id.indicator_15m:
                loadData(900);
                break;

            case R.id.indicator_4h:
                loadData(14400);
                break;
            case R.id.indicator_1h:
                loadData(3600);
                break;

            case R.id.indicator_time:
                loadTime();
                break;
            default:
        }
    }


    /**
     * Handles the bound header views and also the popup rows, because showPopWindow registers this
     * listener on them. This local shadows the field and means the chart that is currently
     * visible. It is chosen by interval and refreshed after an indicator change, while
     * this.mKLineStockView always means the candlestick chart.
     */
    @Override
    @OnClick({R.id.kl_indicator_taget, R.id.img_full, R.id.ll_show_index, R.id.img_target_help, R.id.kl_indicator_titleView})
    public void onClick(View v) {
        BaseKlineView mKLineStockView = null;
        if (interval != 0) {
            mKLineStockView = this.mKLineStockView;
        } else {
            mKLineStockView = timeScollView;
        }
        switch (v.getId()) {
            case R.id.img_full:
                // The landscape layout is created once and reused. It receives the current
                // interval, pair, quote and indicator indexes before onRefresh loads its data.
                if (mKLineViewAndscapeLayout == null) {
                    mKLineViewAndscapeLayout = new KLineViewLandscapeLayout(getContext());
                }
                mKLineViewAndscapeLayout.setFitsSystemWindows(true);
                mKLineViewAndscapeLayout.start();
                mKLineViewAndscapeLayout.setInterval(interval);
                mKLineViewAndscapeLayout.setXchPairId(xchPairId);
                mKLineViewAndscapeLayout.setTag(mTag);
                // The indexes are read from the candlestick chart. The indicator cases below set
                // both charts to the same values, so either chart would give the same indexes.
                mKLineViewAndscapeLayout.setTargetFooterIndex(this.mKLineStockView.TARGET_FOOTER_INDEX);
                mKLineViewAndscapeLayout.setTargetHeaderIndex(this.mKLineStockView.TARGET_HEADER_INDEX);
                mKLineViewAndscapeLayout.onRefresh();
                break;
            case R.id.tv_1m:
            case R.id.tv_5m:
            case R.id.tv_30m:
            case R.id.tv_1d:
            case R.id.tv_7d:
            case R.id.tv_30d:
                // Each row in the "more" menu carries its interval in seconds as a tag, and the
                // tag must parse as an integer. Picking the interval already shown only closes the
                // menu.
                if (null != v.getTag()) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    if (tag != interval) {
                        loadData(tag);
                        indicator_15m.onDeselected();
                        indicator_1h.onDeselected();
                        indicator_4h.onDeselected();
                        indicator_time.onDeselected();
                        // After a "more" choice the fixed tabs are cleared, and the "more" title
                        // is selected and shows the chosen row's text.
                        kl_indicator_titleView.onSelected();
                        kl_indicator_titleView.setText(((TextView) v).getText().toString());
                    }
                }
                closePopWindow();
                break;

            // Footer indexes are 0 val, 1 macd, 2 kdj and 3 rsi. Each index is written to both
            // charts so the choice survives a mode switch. Clicking the row that is already
            // selected only closes the menu.
            case R.id.tv_macd:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_macd).setSelected(true);
                    popupWindow.getContentView().findViewById(R.id.tv_kdj).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_rsi).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_val).setSelected(false);
                    this.mKLineStockView.setTargetFooterIndex(1);
                    timeScollView.setTargetFooterIndex(1);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;
            case R.id.tv_kdj:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_macd).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_kdj).setSelected(true);
                    popupWindow.getContentView().findViewById(R.id.tv_rsi).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_val).setSelected(false);
                    this.mKLineStockView.setTargetFooterIndex(2);
                    timeScollView.setTargetFooterIndex(2);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;

            case R.id.tv_rsi:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_macd).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_kdj).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_rsi).setSelected(true);
                    popupWindow.getContentView().findViewById(R.id.tv_val).setSelected(false);
                    this.mKLineStockView.setTargetFooterIndex(3);
                    timeScollView.setTargetFooterIndex(3);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;
            case R.id.tv_val:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_macd).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_kdj).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_rsi).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_val).setSelected(true);
                    this.mKLineStockView.setTargetFooterIndex(0);
                    timeScollView.setTargetFooterIndex(0);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;
            // The indicator button opens the indicator menu (crumbCount 5). The "more" title opens
            // the interval menu (crumbCount 4).
            case R.id.kl_indicator_taget:
                showPopWindow(v, 5);
                break;
            case R.id.kl_indicator_titleView:
                showPopWindow(v, 4);
                break;
            // Header indexes are 0 ma, 1 boll and 2 hide. As with the footer, each index is
            // written to both charts and only the visible chart is redrawn.
            case R.id.tv_ma:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_boll).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_hide).setSelected(false);
                    v.setSelected(true);
                    this.mKLineStockView.setTargetHeaderIndex(0);
                    timeScollView.setTargetHeaderIndex(0);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;
            case R.id.tv_boll:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_ma).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_hide).setSelected(false);
                    v.setSelected(true);
                    this.mKLineStockView.setTargetHeaderIndex(1);
                    timeScollView.setTargetHeaderIndex(1);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;
            case R.id.tv_hide:
                if (!v.isSelected()) {
                    popupWindow.getContentView().findViewById(R.id.tv_ma).setSelected(false);
                    popupWindow.getContentView().findViewById(R.id.tv_boll).setSelected(false);
                    v.setSelected(true);
                    this.mKLineStockView.setTargetHeaderIndex(2);
                    timeScollView.setTargetHeaderIndex(2);
                    mKLineStockView.onRefresh();
                }
                closePopWindow();
                break;
            case R.id.img_target_help:
                // Opens the help post in PostDetailActivity using a fixed post id.
                PostDetailActivity.open(v.getContext(), "5b7c0537c84d884d874e6be5", false);
                break;
            default:
        }
        // Every click, including popup rows, ends by removing the crosshair line from both charts.
        closeIndicateLine();
    }


    /**
     * Created lazily by the full-screen button in onClick and reused afterwards.
     */
    KLineViewLandscapeLayout mKLineViewAndscapeLayout;

    public void setXchPairId(String xchPairId) {
        this.xchPairId = xchPairId;
    }

    /**
     * Starts a fresh candlestick load. The time unit depends on the bar length: 86400 s or more
     * gives 2, more than 60 s gives 0, otherwise 1. Examples: 86400 gives 2, 3600 gives 0 and 60
     * gives 1. It then shows the candlestick chart, clears the adapter and requests the page that
     * ends now.
     */
    private void loadData(int interval) {
        if (interval >= 24 * 60 * 60) {
            mKLineStockView.setTIME_UNIT(2);
        } else if (interval > 60) {
            mKLineStockView.setTIME_UNIT(0);
        } else {
            mKLineStockView.setTIME_UNIT(1);
        }
        timeScollView.setVisibility(View.GONE);
        mKLineStockView.setVisibility(View.VISIBLE);
        mKLineStockView.setAdapter(mAdapter);
        mAdapter.clearData();
        loadData(interval, System.currentTimeMillis() / 1000, false);
    }

    /**
     * Interval is stored before the zero check, so a call with 0 still records time-share mode but
     * sends no request. The window covers limit bars back from to_ts. Example: interval 3600 and
     * to_ts 1000000 give from_ts = 1000000 - 720000 = 280000.
     */
    private void loadData(int interval, long to_ts, final boolean isLoad) {
        this.interval = interval;
        if (interval == 0) {
            return;
        }
        // Unsubscribes any earlier request, so a page from a previous interval can't land after a
        // tab switch.
        compositeDisposable.clear();
        fl_progress.setVisibility(VISIBLE);
        // from_ts moves before the response arrives. On a failed fresh load it keeps the new
        // value.
        from_ts = to_ts - interval * limit;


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
                fl_progress.setVisibility(GONE);
                // A fresh load replaces all bars. A load-more prepends the older page through
                // addHeaderData.
                if (!isLoad) {
                    mAdapter.setData(mKlineListBean.list);
                } else {
                    mAdapter.addHeaderData(mKlineListBean.list);
                }
                mKLineStockView.finishLoadmore();
                // An empty page means there is no older history, so load-more is turned off and
                // further requests stop.
                if (mKlineListBean.list.size() > 0) {
                    mKLineStockView.setEnableLoadmore(true);
                } else {
                    mKLineStockView.setEnableLoadmore(false);
                }
            }
        };

        // Results are observed on the main thread because the subscriber touches views.
        klineApi.quotationKlines(xchPairId, interval, from_ts, to_ts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSubscriber);
        compositeDisposable.add(mSubscriber);


    }


    /**
     * Enters time-share mode: sets interval to 0, shows the time chart, clears the adapter and
     * requests the page that ends now.
     */
    private void loadTime() {

        interval = 0;
        mKLineStockView.setVisibility(View.GONE);
        timeScollView.setVisibility(View.VISIBLE);
        timeScollView.setAdapter(mAdapter);
        mAdapter.clearData();
        loadTime(System.currentTimeMillis() / 1000, false);
    }

    /**
     * Works like loadData but always uses 60-second bars and updates timeScollView. The window is
     * 60 * 200 = 12000 seconds, so to_ts 1000000 gives from_ts 988000.
     */
    private void loadTime(long to_ts, final boolean isLoad) {
        compositeDisposable.clear();
        fl_progress.setVisibility(VISIBLE);
        from_ts = to_ts - 60 * 200;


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
        klineApi.quotationKlines(xchPairId, 60, from_ts, to_ts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSubscriber);
        compositeDisposable.add(mSubscriber);


    }

    /**
     * Reloads the newest page for the current mode, which discards any older pages already loaded.
     */
    public void onRefresh() {
        if (interval != 0) {
            loadData(interval);
        } else {
            loadTime();
        }
    }

    /**
     * Stores the quote and renders the header from it at once.
     */
    public void setmXchPair(QuotePairJson mXchPair) {
        mTag = mXchPair;
        setText();
    }

    /**
     * Returns early when there is no quote. lastupdate is multiplied by 1000 before formatting,
     * which turns seconds into milliseconds. The converted price shows USD when the market unit is
     * exactly "USD", and CNY otherwise.
     */
    private void setText() {
        if (mTag == null || mTag.quote == null) return;

        tv_time.setText(getResources().getString(R.string.tag_refresh_text, BHTimeUtils.getMarketRefreshFormat(mTag.quote.lastupdate * 1000L)));
        tv_price.setText(BHUtils.getMarketMoney(mTag.quote.price));
        if (mTag.quote.prices != null) {
            if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(), "USD")) {
                tv_price_rmb.setText("≈" + BHUtils.getMarketMoney(mTag.quote.prices.USD) + "USD");
            } else {
                tv_price_rmb.setText("≈" + BHUtils.getMarketMoney(mTag.quote.prices.CNY) + "CNY");
            }
        }
        // A negative change uses CT_4 when getUpRed is true and CR otherwise. Zero uses CT_3. A
        // positive change swaps the two and gets a "+" prefix. The price and converted price use
        // the same colour.
        int color = 0;
        if (mTag.quote.changepct24hour < 0) {

            if (SettingManager.getInstance().getUpRed()) {
                color = getResources().getColor(R.color.CT_4);
            } else {
                color = getResources().getColor(R.color.CR);
            }
            tv_pct.setText(BHUtils.getPercent(mTag.quote.changepct24hour) + "%");

        } else if (mTag.quote.changepct24hour == 0) {
            tv_pct.setText(BHUtils.getPercent(mTag.quote.changepct24hour) + "%");

            color = getResources().getColor(R.color.CT_3);
        } else {
            tv_pct.setText("+" + BHUtils.getPercent(mTag.quote.changepct24hour) + "%");

            if (SettingManager.getInstance().getUpRed()) {
                color = getResources().getColor(R.color.CR);
            } else {
                color = getResources().getColor(R.color.CT_4);
            }
        }
        tv_pct.setTextColor(color);

        tv_price.setTextColor(color);
        tv_price_rmb.setTextColor(color);


        // A zero or negative 24-hour value shows the unknown placeholder instead of a number. This
        // applies to each of the four fields below.
        if (mTag.quote.volume24hour > 0) {
            tv_trade_count_24h.setText(BHUtils.getMoney(mTag.quote.volume24hour));
        } else {
            tv_trade_count_24h.setText(R.string.tag_open_unknown);
        }

        if (mTag.quote.volume24hourto > 0) {
            tv_trade_money_24h.setText(BHUtils.getMoney(mTag.quote.volume24hourto));
        } else {
            tv_trade_money_24h.setText(R.string.tag_open_unknown);
        }

        if (mTag.quote.high24hour > 0) {
            tv_trade_high_24h.setText(BHUtils.getMarketMoney(mTag.quote.high24hour));
        } else {
            tv_trade_high_24h.setText(R.string.tag_open_unknown);
        }
        if (mTag.quote.low24hour > 0) {
            tv_trade_low_24h.setText(BHUtils.getMarketMoney(mTag.quote.low24hour));
        } else {
            tv_trade_low_24h.setText(R.string.tag_open_unknown);
        }
    }

    /**
     * Fills the crosshair readout for the touched bar and shows it in place of the 24-hour money
     * and high/low rows. hideIndex reverses this. Each text size is reset first so the
     * auto-resizing starts from the default size on every update.
     */
    private void showIndex(QuotationBean mQuotationBean) {
        tv_index_time.resetTextSize();
        tv_index_change_ratio.resetTextSize();
        tv_index_open.resetTextSize();
        tv_index_high.resetTextSize();
        tv_index_low.resetTextSize();
        tv_index_close.resetTextSize();
        tv_index_volume.resetTextSize();
        tv_index_change_amount.resetTextSize();
        ll_show_index.setVisibility(VISIBLE);
        cl_trade_money_24h.setVisibility(GONE);
        cl_trade_high_24h.setVisibility(GONE);
        // Time-share mode uses 60-second bars, which map to time unit 1 as in loadData. Otherwise
        // the unit comes from the kline view.
        String timeS = mQuotationBean.getTimeS(interval == 0 ? 1 : mKLineStockView.getTIME_UNIT());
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
        String changeRatioString = BHUtils.getPercent(changeRatio);
        String priceChangeString = NumberUtils.getMarketMoney(changeAmount);
        int color;
        // Uses the same colour rule as setText. The Integer.MAX_VALUE check must come before the
        // final else, because that sentinel is positive and would otherwise show as a "+" change.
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
            // no change value available
            color = getResources().getColor(R.color.CT_3);
            priceChangeString = "- -";
            tv_index_change_ratio.setText("- -");

        } else {
            tv_index_change_ratio.setText("+" + changeRatioString + "%");
            if (SettingManager.getInstance().getUpRed()) {
                color = getResources().getColor(R.color.CR);
            } else {
                color = getResources().getColor(R.color.CT_4);
            }
        }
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

    /**
     * Restores the 24-hour rows that showIndex hid and hides the readout row.
     */
    public void hideIndex() {
        cl_trade_money_24h.setVisibility(VISIBLE);
        cl_trade_high_24h.setVisibility(VISIBLE);
        ll_show_index.setVisibility(GONE);
    }


    /**
     * Unsubscribes a pending request so its callbacks can't reach views after detach, and drops
     * queued handler work.
     */
    @Override
    protected void onDetachedFromWindow() {
        compositeDisposable.clear();
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }


    /**
     * Builds a new PopupWindow on every call. crumbCount 4 builds the interval menu, and any other
     * value builds the indicator menu. The anchor's triangle points down while the menu is open
     * and rotates back when it is dismissed.
     */
    private void showPopWindow(final View view, int crumbCount) {
        ((KlineIndicatorTitleNewsView) view).triangleDown();
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = null;
        if (crumbCount == 4) {
            contentView = layoutInflater.inflate(R.layout.layout_kline_table_more, null);
            contentView.findViewById(R.id.tv_1m).setOnClickListener(this);
            contentView.findViewById(R.id.tv_5m).setOnClickListener(this);
            contentView.findViewById(R.id.tv_30m).setOnClickListener(this);
            contentView.findViewById(R.id.tv_7d).setOnClickListener(this);
            contentView.findViewById(R.id.tv_1d).setOnClickListener(this);
            contentView.findViewById(R.id.tv_30d).setOnClickListener(this);
            // Highlights the row whose tag equals the current interval. For example, interval 300
            // matches the row tagged "300". If no row has that tag, as with 0 or a fixed-tab
            // interval, nothing is highlighted.
            TextView textView = (TextView) contentView.findViewWithTag("" + interval);
            if (null != textView) {
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.CC_14));
            }
        } else {
            contentView = layoutInflater.inflate(R.layout.layout_kline_table_target, null);
            TextView tv_ma = (TextView) contentView.findViewById(R.id.tv_ma);
            tv_ma.setOnClickListener(this);
            TextView tv_boll = (TextView) contentView.findViewById(R.id.tv_boll);
            tv_boll.setOnClickListener(this);
            TextView tv_hide = (TextView) contentView.findViewById(R.id.tv_hide);
            tv_hide.setOnClickListener(this);
            // Preselects rows from the candlestick chart's indexes. Header 0 is ma, 1 is boll,
            // anything else is hide. Footer 1 is macd, 2 is kdj, 3 is rsi, anything else is val.
            switch (mKLineStockView.TARGET_HEADER_INDEX) {
                case 0:
                    tv_ma.setSelected(true);
                    break;
                case 1:
                    tv_boll.setSelected(true);
                    break;
                default:
                    tv_hide.setSelected(true);

                    break;
            }


            TextView tv_macd = (TextView) contentView.findViewById(R.id.tv_macd);
            TextView tv_kdj = (TextView) contentView.findViewById(R.id.tv_kdj);
            TextView tv_rsi = (TextView) contentView.findViewById(R.id.tv_rsi);
            TextView tv_val = (TextView) contentView.findViewById(R.id.tv_val);
            switch (mKLineStockView.TARGET_FOOTER_INDEX) {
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
            tv_macd.setOnClickListener(this);
            tv_kdj.setOnClickListener(this);
            tv_rsi.setOnClickListener(this);
            tv_val.setOnClickListener(this);
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches enabled, a tap outside closes the menu, and
        // that runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((KlineIndicatorTitleNewsView) view).triangleMarkRotate();
            }
        });
    }

    /**
     * Does nothing if no menu has been shown yet. Dismissing a menu that is already closed is
     * allowed by PopupWindow.
     */
    private void closePopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }


    /**
     * Closes the crosshair before hiding the chart so no readout is left showing for hidden
     * content.
     */
    public void setVisibilityKline(int visibility) {
        closeIndicateLine();
        fl_kline_table.setVisibility(visibility);
        fl_kline_view.setVisibility(visibility);
    }

    public void closeIndicateLine() {
        timeScollView.closeIndicateLine();
        mKLineStockView.closeIndicateLine();
    }

    /**
     * Sets the mode and tab state without loading any data. Callers follow this with onRefresh,
     * which also sets the time unit. It returns this so calls can be chained.
     */
    public KLineViewLayout setInterval(int interval) {
        this.interval = interval;
        indicator_15m.onDeselected();
        indicator_1h.onDeselected();
        indicator_4h.onDeselected();
        indicator_time.onDeselected();
        kl_indicator_titleView.onDeselected();
        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.more));
        if(interval == 0){
            mKLineStockView.setVisibility(View.GONE);
            timeScollView.setVisibility(View.VISIBLE);
            timeScollView.setAdapter(mAdapter);
        } else{
            timeScollView.setVisibility(View.GONE);
            mKLineStockView.setVisibility(View.VISIBLE);
            mKLineStockView.setAdapter(mAdapter);
        }
        // 0, 900, 3600 and 14400 select their fixed tabs. Other values select the "more" title,
        // and 60, 300, 1800, 86400 and 604800 set its label. Any other value keeps the default
        // label.
        switch (interval) {
            case 0:

                indicator_time.onSelected();
                break;
            case 900:
                indicator_15m.onSelected();
                break;
            case 3600:
                indicator_1h.onSelected();
                break;
            case 14400:
                indicator_4h.onSelected();
                break;
            default:
                kl_indicator_titleView.onSelected();
                switch (interval) {
                    case 60:
                        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.min_1));
                        break;
                    case 300:
                        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.min_5));
                        break;
                    case 1800:
                        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.min_30));
                        break;
                    case 86400:
                        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.d_1));
                        break;
                    case 604800:
                        kl_indicator_titleView.setText(getContext().getResources().getString(R.string.w_1));
                        break;
                    default:
                        break;
                }
                break;

        }
        return this;
    }

    /**
     * Overrides the height computed by the layout listener in initView.
     */
    public void setKlineHeight(int klineHeight) {
        this.klineHeight = klineHeight;
        final ViewGroup.LayoutParams mLayoutParams = fl_kline_view.getLayoutParams();
        mLayoutParams.height = klineHeight;
        fl_kline_view.setLayoutParams(mLayoutParams);
    }
}
