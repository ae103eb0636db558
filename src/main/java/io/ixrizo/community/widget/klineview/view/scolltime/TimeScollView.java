/*
 * Draws a time-share chart over BaseKlineBarView's scrolling window. One pass over the visible
 * bars, offset up to maxWidthNum, turns each close into a point of a line and of a shaded area
 * down to the price pane's bottom. The same pass draws the indicator pane and finds the bar under
 * the indicate line. setKLMaxAndMin, run by the base window refresh, sets the price scale that
 * getCutoffKLY uses, so drawing relies on it having run for the current window.
 */
package io.ixrizo.community.widget.klineview.view.scolltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;
import io.ixrizo.community.widget.klineview.view.kview.BaseKlineBarView;

/**
 * Time-share chart (分时): the closes of one-minute bars as a line over a shaded area, with the
 * same scrolling, zooming, load-more, indicate line and indicator pane (volume, MACD, KDJ, RSI)
 * as the K-line chart.
 */
public class TimeScollView extends BaseKlineBarView {
    private Paint linePaint;
    private Paint areaPaint;

    public TimeScollView(Context context) {
        this(context, null);
    }

    public TimeScollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeScollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Time labels of this chart use format 1 of QuotationBean.getTimeS instead of the base
        // default 0.
        TIME_UNIT = 1;
    }

    /** Price label of the bar under the indicate line (or the newest bar). */
    @Override
    protected void drawTop(Canvas mCanvas, int indicateLineIndex) {
        // An index outside the bars, such as -1 on empty data, draws no label.
        if (indicateLineIndex < 0 || indicateLineIndex >= mDatas.size()) {
            return;
        }
        QuotationBean bean = mDatas.get(indicateLineIndex);
        String label = (isCny ? "价格：" : "Price: ") + NumberUtils.getMarketMoney(bean.getClose());
        // The canvas is scrolled by offsetWidth, so adding it keeps the label at the left edge of
        // the visible pane.
        setText(label, topRect.left + offsetWidth + dip2px(4), topRect.top - dip2px(4), mCanvas,
                Paint.Align.LEFT, colorAvlData10, textSize);
    }

    @Override
    protected void drawKLine(Canvas mCanvas) {
        // Paints are made on the first draw and kept; the area fill takes the line colour with its
        // alpha replaced by 0x33, about 20% opacity.
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dip2px(1f));
            linePaint.setColor(colorAvlData10);
            areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            areaPaint.setStyle(Paint.Style.FILL);
            areaPaint.setColor((colorAvlData10 & 0x00FFFFFF) | 0x33000000);
        }
        Path line = new Path();
        Path area = new Path();
        // If no bar is under the indicate line, the newest bar's index is passed on.
        int indicateLineIndex = mDatas.size() - 1;
        // startX is the left edge of bar i in content coordinates; with offset 40 and kLWidth 6 it
        // starts at 240.
        float startX = bottomRect.left + offset * kLWidth;
        float[] previous = null;
        lastX = -1;
        for (int i = offset; i < maxWidthNum; i++) {
            QuotationBean bean = mDatas.get(i);
            float centerX = startX + kLWidth / 2;
            float closeY = getCutoffKLY(bean.getClose());
            // The area starts at the pane bottom, so closing it later gives a shape under the
            // line.
            if (i == offset) {
                line.moveTo(centerX, closeY);
                area.moveTo(centerX, topRect.bottom);
            } else {
                line.lineTo(centerX, closeY);
            }
            area.lineTo(centerX, closeY);

            Paint barPaint = bean.getClose() >= bean.getOpen() ? mRisePaint : mFallPaint;
            float[] values = footerValues(bean, i);
            // MACD draws a bar from the zero level to macd_bar. Volume keeps its top at least 1dp
            // above the bottom, so zero volume still shows a sliver.
            if (TARGET_FOOTER_INDEX == 1) {
                mCanvas.drawLine(centerX, getCutoffFT2Y(0), centerX, getCutoffFT2Y(bean.macd_bar),
                        bean.macd_bar > 0 ? mRisePaint : mFallPaint);
            } else if (TARGET_FOOTER_INDEX == 0) {
                float volumeY = Math.min(getCutoffFTY(bean.getVolume()), bottomRect.bottom - dip2px(1f));
                mCanvas.drawRect(startX + dip2px(0.5f), volumeY, startX + kLWidth - dip2px(0.5f),
                        bottomRect.bottom, barPaint);
            }
            Paint[] paints = {avgY5Paint, avgY10Paint, avgY30Paint};
            // Each line joins the previous bar's point to this one and is skipped where either end
            // is NaN. values[k] is then overwritten with its y, so previous holds y positions for
            // the next bar.
            for (int k = 0; k < values.length; k++) {
                float y = getCutoffFT2Y(values[k]);
                if (previous != null && !Double.isNaN(values[k]) && !Float.isNaN(previous[k])) {
                    mCanvas.drawLine(lastX, previous[k], centerX, y, paints[k]);
                }
                values[k] = Double.isNaN(values[k]) ? Float.NaN : y;
            }
            previous = values;

            // scollX is in view coordinates and startX in content coordinates, hence the
            // offsetWidth. The matching bar's centre replaces scollX, snapping the line to it.
            if (isShowIndicateLine && scollX >= startX - offsetWidth && scollX < startX + kLWidth - offsetWidth) {
                indicateLineIndex = i;
                scollX = centerX - offsetWidth;
            }
            lastX = centerX;
            startX += kLWidth;
        }
        // lastX stays -1 when no bar is visible, so nothing is drawn.
        if (lastX >= 0) {
            area.lineTo(lastX, topRect.bottom);
            area.close();
            mCanvas.drawPath(area, areaPaint);
            mCanvas.drawPath(line, linePaint);
        }
        float indicateY = scollY;
        if (isShowIndicateLine && indicateLineIndex >= 0 && indicateLineIndex < mDatas.size()) {
            // The line snaps to the price of the bar, not to the finger.
            indicateY = getCutoffKLY(mDatas.get(indicateLineIndex).getClose());
        }
        // On empty data the index is -1, and Math.max passes 0 instead.
        drawIndicateLine(mCanvas, Math.max(indicateLineIndex, 0), indicateY);
    }

    /**
     * The lines of the indicator pane for one bar (NaN where a value is missing): volume averages,
     * MACD DIF/DEA, KDJ K/D/J or RSI; none for BIAS and CCI.
     */
    private float[] footerValues(QuotationBean bean, int i) {
        // Slots line up with avgY5Paint, avgY10Paint and avgY30Paint in drawKLine.
        switch (TARGET_FOOTER_INDEX) {
            case 1:
                return new float[]{Float.NaN, (float) bean.macd_diff, (float) bean.macd_dea};
            case 2:
                return new float[]{(float) bean.kdj_k, (float) bean.kdj_d, (float) bean.kdj_j};
            case 3:
                return new float[]{(float) bean.rsi};
            case 0:
                return new float[]{average(initVolumeData5, i), average(initVolumeData10, i)};
            default:
                return new float[0];
        }
    }

    private static float average(double[] values, int i) {
        // A zero average marks a bar before the first full period; it becomes NaN, so no segment
        // is drawn.
        return values != null && i < values.length && values[i] > 0 ? (float) values[i] : Float.NaN;
    }

    /** Price range of the visible closes with 5% room on each side. */
    @Override
    protected void setKLMaxAndMin() {
        // With no visible bar, the previous scale is kept.
        if (mDatas.isEmpty() || offset >= maxWidthNum) {
            return;
        }
        maxKL = -Double.MAX_VALUE;
        minKL = Double.MAX_VALUE;
        for (int i = offset; i < maxWidthNum; i++) {
            double close = mDatas.get(i).getClose();
            maxKL = Math.max(maxKL, close);
            minKL = Math.min(minKL, close);
        }
        // Flat window: closes all 10 become about 11 and 9, then 5% of 2 adds 0.1 each side,
        // giving about 11.1 and 8.9.
        if (maxKL == minKL) {
            maxKL *= 1.1f;
            minKL *= 0.9f;
        }
        double padding = (maxKL - minKL) * 0.05;
        maxKL += padding;
        minKL = Math.max(0, minKL - padding);
    }
}
