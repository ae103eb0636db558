/*
 * Draws a bar chart with one group of inflow bars and, to its right, one group of outflow bars,
 * using the Canvas API. Values go in through setData, which copies them, finds the common maximum
 * and the two totals, then calls invalidate. onSizeChanged sets the plot rectangle, and onDraw
 * uses it to place bars, value labels, tag labels and one total per group along the bottom edge.
 * The paints and label colours exist only after setColorIns and setColorOuts have been called, so
 * both must run before the first draw.
 */
package io.ixrizo.community.widget.klineview.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.klineview.base.BaseChartView;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class BarBitChartView extends BaseChartView {
    private float inFlowSue,outFlowSue;
    private Paint[]mPaintIns,mPaintOuts;
    private int[] colorIns, colorOuts;
    private float marginLeft, marginTop, marginBottom = 0, marginRight = 0;
    private RectF coordinateRect = new RectF();

    public BarBitChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BarBitChartView(Context context, List<String> tagging, List<Float> inFlow, List<Float> outFlow) {
        super(context);
        initView();
        setData(tagging,inFlow,outFlow);
    }

    private void initView() {
        marginTop = dip2px(17);
        marginBottom = dip2px(40);
        marginLeft = dip2px(0);
        marginRight = dip2px(0);
    }

    /**
     * 初始化控件的大小
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        coordinateRect = new RectF(marginLeft, marginTop, canvasWidth - marginRight, canvasHeight - marginBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * 画矩形
         */
        float barWidth = coordinateRect.width() / (inFlow.size() + outFlow.size() + 1.9f);
        int i;
        for (i = 0; i < inFlow.size(); i++) {
            float y = getCutoffKLY(inFlow.get(i));
            float startX = coordinateRect.left + i * barWidth + 0.8f * barWidth;
            float stopX = coordinateRect.left + i * barWidth + 1.4f * barWidth;
            // Colours repeat by index modulo the array length, so a single-colour array paints
            // every bar the same.
            canvas.drawRect(startX, y, stopX, coordinateRect.bottom, mPaintIns[i % mPaintIns.length]);
            setText(NumberUtils.getTwoStepStr(inFlow.get(i), isCny), (startX + stopX) / 2, y - dip2px(6), canvas, Paint.Align.CENTER, colorIns[i % colorIns.length], textSize);
            setText(tagging.get(i), (startX + stopX) / 2, coordinateRect.bottom + dip2px(17), canvas, Paint.Align.CENTER, textDefaultColor, textSize);
        }

        for (i = 0; i < outFlow.size(); i++) {
            float y = getCutoffKLY(outFlow.get(i));
            float startX = coordinateRect.left + (inFlow.size() + i) * barWidth + 1.5f * barWidth;
            float stopX = coordinateRect.left + (inFlow.size() + i) * barWidth + 2.1f * barWidth;
            canvas.drawRect(startX, y, stopX, coordinateRect.bottom, mPaintOuts[i % mPaintOuts.length]);
            setText(NumberUtils.getTwoStepStr(outFlow.get(i), isCny), (startX + stopX) / 2, y - dip2px(6), canvas, Paint.Align.CENTER,colorOuts[i % colorOuts.length], textSize);
            // Outflow bars take their tag from the same index i as the inflow bars, so both groups
            // share the first tags of the list.
            setText(tagging.get(i), (startX + stopX) / 2, coordinateRect.bottom + dip2px(17), canvas, Paint.Align.CENTER, textDefaultColor, textSize);
        }
        String inFlowLabel = isCny ? "流入：" : "Inflow:";
        String outFlowLabel = isCny ? "流出：" : "Outflow:";
        String inFlowSueStr = NumberUtils.getTwoStepStr(inFlowSue, isCny);
        float inFlowSueLength = DrawTextUtils.getTextWidth(inFlowLabel + inFlowSueStr, sp2px(13));
        // 0.6·barWidth + n·barWidth/2 is the midpoint of the inflow group, from 0.8 to n+0.4
        // bar-widths, so the combined label and amount are centred under those bars.
        float x = coordinateRect.left + 0.6f * barWidth + inFlow.size() * barWidth / 2 - inFlowSueLength / 2;
        // The value returned for the label becomes the start x of the amount, which is then drawn
        // in the group's first colour.
        x = setTextR(inFlowLabel, x, canvasHeight - dip2px(1), canvas, Paint.Align.LEFT, ContextCompat.getColor(getContext(), R.color.CT_2), 13);
        setText(inFlowSueStr, x, canvasHeight - dip2px(1), canvas, Paint.Align.LEFT, colorIns[0], 13);

        String outFlowSueStr = NumberUtils.getTwoStepStr(outFlowSue, isCny);
        float outFlowSueLength = DrawTextUtils.getTextWidth(outFlowLabel + outFlowSueStr, sp2px(13));
        // The outflow group runs from n_in+1.5 to n_in+n_out+1.1 bar-widths, so its midpoint is
        // (n_in+1.3)+n_out/2 bar-widths.
        x = coordinateRect.left + (inFlow.size() + 1.3f) * barWidth + outFlow.size() * barWidth / 2 - outFlowSueLength / 2;
        x = setTextR(outFlowLabel, x, canvasHeight - dip2px(1), canvas, Paint.Align.LEFT, ContextCompat.getColor(getContext(), R.color.CT_2), 13);
        setText(outFlowSueStr, x, canvasHeight - dip2px(1), canvas, Paint.Align.LEFT, colorOuts[0], 13);
    }

    private List<String> tagging =new ArrayList<>();

    private List<Float> inFlow = new ArrayList<>();
    private List<Float> outFlow = new ArrayList<>();

    /**
     * The incoming lists are copied into this view's own lists, so later changes to the caller's
     * lists do not affect drawing until setData is called again.
     */
    public void setData(List<String> tagging, List<Float> inFlow, List<Float> outFlow ) {
        this.tagging.clear();
        this.inFlow.clear();
        this.outFlow.clear();
        this.tagging.addAll(tagging);
        this.inFlow.addAll(inFlow);
        this.outFlow.addAll(outFlow);
        initMaxAndMin();
        invalidate();
    }

    private float maxValue = 0, minValue = 0;

    /**
     * 得到数据中的最大最小值
     */
    private void initMaxAndMin() {
        // minValue is never moved from 0, so every bar rises from a zero baseline, and negative
        // values never lower the scale.
        maxValue = minValue = 0;
        inFlowSue=outFlowSue = 0;
        if (inFlow.size() > 0) {
            for (float i : inFlow) {
                inFlowSue += i;
                maxValue = maxValue > i ? maxValue : i;
            }
        }
        if (outFlow.size() > 0) {
            for (float i : outFlow) {
                outFlowSue += i;
                maxValue = maxValue > i ? maxValue : i;
            }
        }
        // With empty data or data that are all zero or negative, the maximum would stay 0 and the
        // division in getCutoffKLY would be by zero, so 1 is used instead.
        if (maxValue == 0){
            maxValue = 1;
        }
    }

    /**
     * 得到切分坐标轴时候Y的值
     */
    private float getCutoffKLY(float price) {
        // Maps a value linearly from [minValue, maxValue] onto [bottom, top]. For example, with
        // height 200, minValue 0 and maxValue 50, the value 25 lands 100px above the bottom.
        float priceY = coordinateRect.bottom - (coordinateRect.height()) * (price - minValue) / (maxValue - minValue);
        if(priceY < coordinateRect.top){
            priceY = coordinateRect.top;
        }
        if(priceY > coordinateRect.bottom){
            priceY = coordinateRect.bottom;
        }
        // Any positive value is lifted to at least 1dp above the bottom, so very small amounts
        // still show a visible bar.
        priceY = price > 0 && priceY > (coordinateRect.bottom - dip2px(1)) ? (coordinateRect.bottom - dip2px(1)) : priceY;
        return priceY;
    }

    /**
     * A null array is ignored and leaves the earlier colours and paints in place. Each colour gets
     * its own anti-aliased fill paint at the same index.
     */
    public void setColorIns(int[] colorIns) {
        if (colorIns != null) {
            this.colorIns = colorIns;
            mPaintIns = new Paint[colorIns.length];
            for (int i = 0; i < colorIns.length; i++) {
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(colorIns[i]);
                mPaintIns[i] = mPaint;
            }
        }
    }

    public void setColorOuts(int[] colorOuts) {
        if (colorOuts != null) {
            this.colorOuts = colorOuts;
            mPaintOuts = new Paint[colorOuts.length];
            for (int i = 0; i < colorOuts.length; i++) {
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(colorOuts[i]);
                mPaintOuts[i] = mPaint;
            }
        }
    }
}
