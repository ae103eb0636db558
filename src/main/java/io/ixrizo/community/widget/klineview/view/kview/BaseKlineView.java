package io.ixrizo.community.widget.klineview.view.kview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.base.BaseChartView;
import io.ixrizo.community.widget.klineview.base.BaseKChartAdapter;
import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.bean.Tagging;
import io.ixrizo.community.widget.klineview.imp.ChartObserver;
import io.ixrizo.community.widget.klineview.imp.OnClickSurfaceListener;
import io.ixrizo.community.widget.klineview.model.TargetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the K-line and time-share charts. It observes a BaseKChartAdapter (the bars are
 * ChartObserver.mDatas), lays out the price pane (topRect), the indicator pane (bottomRect) and
 * the time strip under them, and keeps the visible window: the content is kLWidth per bar and is
 * scrolled by offsetWidth (the view's scrollX), so bars offset..maxWidthNum-1 are on screen. It
 * computes the price and indicator scales of that window, the volume averages, BIAS and CCI, the
 * time-axis labels, and holds the indicate-line (crosshair) state, colours and paints that the
 * drawing subclasses use.
 */
public abstract class BaseKlineView extends BaseChartView implements ChartObserver {
    private static final int MSG_CLOSE_INDICATE = 1;

    /** Price pane overlay: 0 MA, 1 BOLL, anything else none. */
    public int TARGET_HEADER_INDEX = 0;
    /** Indicator pane: 0 volume, 1 MACD, 2 KDJ, 3 RSI, 4 BIAS, 5 CCI. */
    public int TARGET_FOOTER_INDEX = 0;
    /** Time label format, see QuotationBean.getTimeS. */
    protected int TIME_UNIT = 0;

    protected int colorCanvas = 0xFF1C2130;
    protected int colorCoordinates = 0xFF2C3344;
    protected int colorFrame = 0xFF2C3344;
    protected int colorRise = 0xFF14B07A;
    protected int colorFall = 0xFFF04A4A;
    protected int colorPing = 0xFF14B07A;
    protected int colorAvlData5 = 0xFFFFA31A;
    protected int colorAvlData10 = 0xFF4C9DFF;
    protected int colorAvlData30 = 0xFFC86FF7;
    protected int indexLineColor = 0xFFB8BEC8;
    protected int indicateRectColor = 0xFF2A3142;
    protected int indicateRectOutColor = 0xFF5E6470;
    protected int indicateRectTextColor = Color.WHITE;
    protected int highAndLowIndicateColor = Color.WHITE;

    protected Paint mBorderPaint;
    protected Paint mRisePaint;
    protected Paint mFallPaint;
    protected Paint mPingPaint;
    protected Paint avgY5Paint;
    protected Paint avgY10Paint;
    protected Paint avgY30Paint;
    protected Paint darkPaint;
    protected Paint indexLineVerticalPaint;
    protected Paint indexLineHorizontalPaint;
    protected Paint indicateRectPaint;
    protected Paint indicateRectBorderPaint;
    protected Paint indicateCirclePaint;
    protected Paint indicateCirclePaintOut;
    protected Paint indicateCirclePaintOut2;

    protected float borderlineWidth;
    /** Height of the time strip at the bottom of the canvas. */
    protected float bottomHeightNews;
    protected final RectF topRect = new RectF();
    protected final RectF bottomRect = new RectF();

    /** Price scale of the visible bars. */
    protected double maxKL;
    protected double minKL;
    /** Indicator pane scale of the visible bars (minFT is 0 for volume). */
    protected double maxFT;
    protected double minFT;

    /** Volume moving averages (periods TargetManager.getMaDefault()[0] and [1]); 0 before a full period. */
    protected double[] initVolumeData5;
    protected double[] initVolumeData10;
    /** BIAS in percent x 100 under bias6, bias12, bias24 (periods TargetManager.getBiasDefault()). */
    protected Map<String, double[]> biasMap;
    /** CCI x 100 under "cci" (period TargetManager.getCciDefault()). */
    protected Map<String, double[]> cciMap;
    protected final List<Tagging> taggings = new ArrayList<>();

    protected float kLWidth;
    protected float kLWidthOld;
    protected float minKLwidth;
    protected float maxKLwidth;
    /** Bars that fit in the pane width. */
    protected int horizontalNum;
    /** First visible bar and the end (exclusive) of the visible bars. */
    protected int offset;
    protected int maxWidthNum;
    /** Horizontal scroll of the content in px, 0..offsetWidthMax. */
    protected int offsetWidth;
    protected int offsetWidthMax;
    /** Centre x of the last bar drawn (content coordinates). */
    protected float lastX;
    /** Indicate line position in view coordinates. */
    protected float scollX;
    protected float scollY;

    protected boolean isShowIndicateLine;
    protected boolean isLockIndicateLine;
    /** Landscape: pinch zoom is on. */
    protected boolean isScreen;
    protected boolean isEnableLoadMore;
    /** False while a load-more request is out. */
    protected boolean finishLoadmore = true;
    protected int dcimalDigits = -1;
    protected OnClickSurfaceListener mOnClickSurfaceListener;
    /** Message 1 hides the indicate line. */
    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE_INDICATE) {
                closeIndicateLine();
                return true;
            }
            return false;
        }
    });

    private BaseKChartAdapter<?> mAdapter;
    /** Bar count the window was last placed for; a different count means new data. */
    private int knownSize = -1;

    public BaseKlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (textSize <= 0) {
            textSize = 10;
        }
        initBaseKline(attrs);
    }

    /** Sizes in px; subclasses add their paints after calling this. */
    protected void initBaseKline(AttributeSet attrs) {
        kLWidth = dip2px(6);
        kLWidthOld = kLWidth;
        minKLwidth = dip2px(2);
        maxKLwidth = dip2px(24);
        bottomHeightNews = dip2px(18);
        borderlineWidth = dip2px(0.5f);
        if (textDefaultColor == 0xFF5E5E5E) {
            // BaseChartView's default grey is too dark on the chart's dark canvas.
            textDefaultColor = 0xFF9AA0AA;
        }
    }

    /**
     * Places the window for the current data and size (on the newest bars when the data changed);
     * subclasses then build their averages (see initAverage).
     */
    protected void initData() {
        if (mDatas.size() != knownSize) {
            knownSize = mDatas.size();
            offsetWidth = Integer.MAX_VALUE;
        }
        measureWindow();
    }

    /** Builds the averages the indicator pane draws; see initVolueAverage. */
    protected void initAverage() {
        initVolueAverage();
    }

    /** Sets maxKL and minKL from the visible bars. */
    protected abstract void setKLMaxAndMin();

    /**
     * Volume moving averages, BIAS and CCI for every bar.
     */
    protected void initVolueAverage() {
        int n = mDatas.size();
        double[] volume = new double[n];
        double[] close = new double[n];
        double[] typical = new double[n];
        for (int i = 0; i < n; i++) {
            QuotationBean bean = mDatas.get(i);
            volume[i] = bean.getVolume();
            close[i] = bean.getClose();
            typical[i] = (bean.getHigh() + bean.getLow() + bean.getClose()) / 3;
        }
        String[] ma = TargetManager.getInstance().getMaDefault();
        initVolumeData5 = movingAverage(volume, Integer.parseInt(ma[0]));
        initVolumeData10 = movingAverage(volume, Integer.parseInt(ma[1]));

        String[] bias = TargetManager.getInstance().getBiasDefault();
        String[] keys = {"bias6", "bias12", "bias24"};
        biasMap = new HashMap<>();
        for (int k = 0; k < keys.length; k++) {
            int period = Integer.parseInt(bias[k]);
            double[] average = movingAverage(close, period);
            double[] values = new double[n];
            for (int i = 0; i < n; i++) {
                values[i] = average[i] > 0 ? (close[i] - average[i]) / average[i] * 100 * 100 : 0;
            }
            biasMap.put(keys[k], values);
        }

        int period = TargetManager.getInstance().getCciDefault();
        double[] average = movingAverage(typical, period);
        double[] cci = new double[n];
        for (int i = period - 1; i < n; i++) {
            double deviation = 0;
            for (int j = i - period + 1; j <= i; j++) {
                deviation += Math.abs(typical[j] - average[i]);
            }
            deviation /= period;
            cci[i] = deviation > 0 ? (typical[i] - average[i]) / (0.015 * deviation) * 100 : 0;
        }
        cciMap = new HashMap<>();
        cciMap.put("cci", cci);
    }

    /** Simple moving average; entries before the first full period are 0. */
    private static double[] movingAverage(double[] values, int period) {
        double[] out = new double[values.length];
        double sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
            if (i >= period) {
                sum -= values[i - period];
            }
            if (period > 0 && i >= period - 1) {
                out[i] = sum / period;
            }
        }
        return out;
    }

    /** Clamps offsetWidth and derives the visible bars from it; scrolls the view to it. */
    private void measureWindow() {
        float width = topRect.width();
        horizontalNum = kLWidth > 0 ? (int) (width / kLWidth) : 0;
        offsetWidthMax = Math.max(0, (int) Math.ceil(mDatas.size() * kLWidth - width));
        if (offsetWidth > offsetWidthMax) {
            offsetWidth = offsetWidthMax;
        }
        if (offsetWidth < 0) {
            offsetWidth = 0;
        }
        offset = kLWidth > 0 ? (int) (offsetWidth / kLWidth) : 0;
        maxWidthNum = Math.min(mDatas.size(), offset + horizontalNum + 2);
        if (offset >= maxWidthNum) {
            offset = Math.max(0, maxWidthNum - 1);
        }
        if (getScrollX() != offsetWidth) {
            scrollTo(offsetWidth, 0);
        }
    }

    /** Scales and time labels of the current window. */
    private void refreshWindow() {
        measureWindow();
        setKLMaxAndMin();
        setFTMaxAndMin();
        initTaggings();
        invalidate();
    }

    /** Range of the selected indicator over the visible bars. */
    private void setFTMaxAndMin() {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = offset; i < maxWidthNum; i++) {
            QuotationBean bean = mDatas.get(i);
            double[] values;
            switch (TARGET_FOOTER_INDEX) {
                case 1:
                    values = new double[]{bean.macd_bar, bean.macd_diff, bean.macd_dea, 0};
                    break;
                case 2:
                    values = new double[]{bean.kdj_k, bean.kdj_d, bean.kdj_j};
                    break;
                case 3:
                    values = new double[]{bean.rsi};
                    break;
                case 4:
                    values = new double[]{valueAt(biasMap, "bias6", i), valueAt(biasMap, "bias12", i),
                            valueAt(biasMap, "bias24", i)};
                    break;
                case 5:
                    values = new double[]{valueAt(cciMap, "cci", i)};
                    break;
                default:
                    values = new double[]{0, bean.getVolume(), valueAt(initVolumeData5, i),
                            valueAt(initVolumeData10, i)};
                    break;
            }
            for (double v : values) {
                max = Math.max(max, v);
                min = Math.min(min, v);
            }
        }
        if (max < min) {
            max = 1;
            min = 0;
        } else if (max == min) {
            max += 1;
            if (TARGET_FOOTER_INDEX != 0) {
                min -= 1;
            }
        }
        maxFT = max;
        minFT = min;
    }

    private static double valueAt(Map<String, double[]> map, String key, int i) {
        return map == null ? 0 : valueAt(map.get(key), i);
    }

    private static double valueAt(double[] values, int i) {
        return values != null && i < values.length ? values[i] : 0;
    }

    /** A time label every quarter of the pane or so, at fixed bar indexes so they move with the bars. */
    private void initTaggings() {
        taggings.clear();
        if (maxWidthNum <= offset || kLWidth <= 0) {
            return;
        }
        int step = Math.max(1, horizontalNum / 4);
        float y = canvasHeight - (bottomHeightNews - getTextHeight(textSize)) / 2;
        for (int i = offset - offset % step; i < maxWidthNum; i += step) {
            if (i < offset || i == 0) {
                continue;
            }
            float x = bottomRect.left + i * kLWidth + kLWidth / 2;
            taggings.add(new Tagging(mDatas.get(i).getTimeS(TIME_UNIT), x, y, Paint.Align.CENTER));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvasWidth = w;
        canvasHeight = h;
        isScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float chartsBottom = h - bottomHeightNews;
        float top = dip2px(16);
        float gap = dip2px(18);
        topRect.set(0, top, w, top + (chartsBottom - top - gap) * 0.72f);
        bottomRect.set(0, topRect.bottom + gap, w, chartsBottom);
        refreshWindow();
    }

    /** Moves the content to this scroll offset (clamped) and redraws. */
    protected void setOffsetWidth(int offsetWidth) {
        this.offsetWidth = offsetWidth;
        refreshWindow();
    }

    /**
     * Sets the bar width (clamped to minKLwidth..maxKLwidth). The bar at the right edge stays there,
     * or with toNewest the newest bars are shown.
     */
    public void setkLWidth(float width, boolean toNewest) {
        float paneWidth = topRect.width();
        float rightBars = kLWidth > 0 ? (offsetWidth + paneWidth) / kLWidth : 0;
        kLWidth = Math.max(minKLwidth, Math.min(maxKLwidth, width));
        offsetWidth = toNewest ? Integer.MAX_VALUE : Math.round(rightBars * kLWidth - paneWidth);
        refreshWindow();
    }

    /** Y of a price in the price pane. */
    protected float getCutoffKLY(double price) {
        if (maxKL <= minKL) {
            return topRect.centerY();
        }
        return (float) (topRect.bottom - (price - minKL) / (maxKL - minKL) * topRect.height());
    }

    /** Price at a y of the price pane. */
    protected double getCoordinateKLY(float y) {
        return minKL + (topRect.bottom - y) / topRect.height() * (maxKL - minKL);
    }

    /** Top of the plotted indicator values: room for the pane's title is left above it. */
    private float footerTop() {
        return bottomRect.top + dip2px(14);
    }

    /** Y of a volume (or of any value of the selected indicator) in the indicator pane. */
    protected float getCutoffFTY(double value) {
        return getCutoffFT2Y(value);
    }

    /** Y of a value of the selected indicator (MACD, KDJ, RSI, BIAS, CCI) in the indicator pane. */
    protected float getCutoffFT2Y(double value) {
        if (maxFT <= minFT) {
            return bottomRect.bottom;
        }
        float height = bottomRect.bottom - footerTop();
        return (float) (bottomRect.bottom - (value - minFT) / (maxFT - minFT) * height);
    }

    /** Indicator value at a y of the indicator pane. */
    protected double getCoordinateFTY(float y) {
        float height = bottomRect.bottom - footerTop();
        return minFT + (bottomRect.bottom - y) / height * (maxFT - minFT);
    }

    public void setAdapter(BaseKChartAdapter<?> adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(this);
        }
        onRefresh();
    }

    /** Rebuilds everything from the data and the selected indicators and redraws. */
    @Override
    public void onRefresh() {
        initData();
        refreshWindow();
    }

    /** Older bars were put in front: the content shifts so the same bars stay on screen. */
    @Override
    public void addHeaderData(int position) {
        knownSize = mDatas.size();
        offsetWidth += Math.round(position * kLWidth);
        initAverage();
        refreshWindow();
    }

    /** Newer bars were appended: a chart showing the newest bars keeps showing them. */
    @Override
    public void addFooterData(int position) {
        boolean atNewest = offsetWidth >= offsetWidthMax;
        knownSize = mDatas.size();
        if (atNewest) {
            offsetWidth = Integer.MAX_VALUE;
        }
        initAverage();
        refreshWindow();
    }

    @Override
    public void setDcimalDigits(int dcimalDigits) {
        this.dcimalDigits = dcimalDigits;
        invalidate();
    }

    /** Hides the indicate line and tells the listener. */
    public void closeIndicateLine() {
        handler.removeMessages(MSG_CLOSE_INDICATE);
        boolean wasShown = isShowIndicateLine;
        isShowIndicateLine = false;
        isLockIndicateLine = false;
        if (wasShown && mOnClickSurfaceListener != null) {
            mOnClickSurfaceListener.hideIndicateQuotation();
        }
        invalidate();
    }

    /** Hides the indicate line a few seconds from now (after a tap or a drag). */
    protected void closeWindow() {
        handler.removeMessages(MSG_CLOSE_INDICATE);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_INDICATE, 3000);
    }

    /** Asks the listener for older bars. */
    protected void onDownload() {
        if (mOnClickSurfaceListener != null) {
            mOnClickSurfaceListener.onDownload();
        } else {
            finishLoadmore = true;
        }
    }

    /** The load-more request has ended; another may be sent. */
    public void finishLoadmore() {
        finishLoadmore = true;
    }

    public void setEnableLoadmore(boolean enable) {
        isEnableLoadMore = enable;
    }

    public void setOnClickSurfaceListener(OnClickSurfaceListener listener) {
        mOnClickSurfaceListener = listener;
    }

    public int getTIME_UNIT() {
        return TIME_UNIT;
    }

    public void setTIME_UNIT(int timeUnit) {
        TIME_UNIT = timeUnit;
        initTaggings();
        invalidate();
    }

    /** Selects the price pane overlay; onRefresh applies it. */
    public void setTargetHeaderIndex(int index) {
        TARGET_HEADER_INDEX = index;
    }

    /** Selects the indicator pane; onRefresh applies it. */
    public void setTargetFooterIndex(int index) {
        TARGET_FOOTER_INDEX = index;
    }

    public void setColorRise(int color) {
        colorRise = color;
        mRisePaint = null;
        invalidate();
    }

    public void setColorFall(int color) {
        colorFall = color;
        mFallPaint = null;
        invalidate();
    }

    public void setColorPing(int color) {
        colorPing = color;
        mPingPaint = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
