/*
 * Draws a bar chart of signed values around a horizontal zero line at the centre of the plotting
 * rectangle: positive values rise in the rise colour and negative ones drop in the fall colour.
 * setData copies the values and recomputes a value range made symmetric about zero, so zero maps
 * to the centre line. Bar positions are worked out again in every onDraw from the rectangle set in
 * onSizeChanged. Optional start and stop texts label the bottom edge, and the largest positive and
 * smallest negative values are printed as labels.
 */
package io.ixrizo.community.widget.klineview.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.base.BaseChartView;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function 近期资金流水统计柱状图
 */

public class FundflowHistoryView extends BaseChartView {
    /**
     * Margins around the plotting rectangle, set in dp-converted pixels by initView; the bottom
     * one leaves room for the start and stop texts.
     */
    private float marginTop;
    private float marginBottom = 0;
    private float marginLeft;
    private float marginRight = 0;

    // 最大值
    private float maxValue = 0;
    // 最小值
    private float minValue;
    // 画布宽高
    private float canvasWidth;
    private float canvasHeight;
    // 最大值/最小值
    private float high, low;
    //起始和结束文字
    protected String xDataStart, xDataStop;
    // 原始数据
    protected List<Float> mDatas = new ArrayList<>();
    // 利多颜色
    protected int colorRise = 0xff00c087;
    // 利空颜色
    protected int colorFall = 0xfffe6d39;
    // 坐标轴颜色
    private int colorCoordinates = 0x1a004794;
    //笔
    private Paint mPaintRise, mPaintFall;
    //最少柱的个数
    public static final int minNum = 7;
    public Paint mXLinePaint;
    protected RectF coordinateRect = new RectF();// 坐标轴矩形

    public FundflowHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Copies the values; the start and stop texts stay unset until their setters are called.
     */
    public FundflowHistoryView(Context context, List<Float> yRawData) {
        super(context);
        this.mDatas.clear();
        this.mDatas.addAll(yRawData);
        initMaxAndMin();
        initView();
    }


    private void initView() {
        marginTop = dip2px(1);
        marginBottom = dip2px(15);
        marginLeft = dip2px(1);
        marginRight = dip2px(1);
        //初始化画笔
        initXLine();
        //初始化画笔
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        // Only the rectangle is stored here, since bar positions are computed during each draw.
        coordinateRect = new RectF(marginLeft, marginTop,
                canvasWidth - marginRight, canvasHeight - marginBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLine(canvas);
    }

    private void drawLine(Canvas canvas) {
        //顶部线
        canvas.drawLine(coordinateRect.left, 0,
                coordinateRect.right, 0, mXLinePaint);
        //中间线
        canvas.drawLine(coordinateRect.left, coordinateRect.centerY(),
                coordinateRect.right, coordinateRect.centerY(), mXLinePaint);
        //底部线
        canvas.drawLine(coordinateRect.left, coordinateRect.bottom,
                coordinateRect.right, coordinateRect.bottom, mXLinePaint);
        if (mDatas.size() > 0) {
            float cutoffwidth = 0;//平均宽度
            int num = mDatas.size();
            num = (num < minNum ? minNum : num);
            // Pitch from one bar's left edge to the next. Bars are 25dp wide and the gaps share
            // what is left, so num bars span the width exactly. At density 2 with a 400 px width
            // and 7 slots: (400 - 350) / 6 + 50 ≈ 58.3 px, and the seventh bar ends at 350 + 50 =
            // 400.
            cutoffwidth = (coordinateRect.width() - num * dip2px(25)) / (num - 1) + dip2px(25);

            float left, right;
            float y;
            float coordinate0 = coordinateRect.centerY();
            for (int i = 0; i < mDatas.size(); i++) {
                left = i * cutoffwidth + coordinateRect.left;
                right = left + dip2px(25);
                y = getCutoffKLY(mDatas.get(i));

                // Each bar is at least 1dp tall so small values stay visible; a value of exactly 0
                // draws no bar.
                if (mDatas.get(i) > 0) {
                    if (coordinate0 - y < dip2px(1)) {
                        y = coordinate0 - dip2px(1);
                    }
                    canvas.drawRect(left, y, right, coordinate0, mPaintRise);
                } else if (mDatas.get(i) < 0) {
                    if (y - coordinate0 < dip2px(1)) {
                        y = coordinate0 + dip2px(1);
                    }
                    canvas.drawRect(left, coordinate0, right, y, mPaintFall);
                }
            }

            //绘制坐标轴数字
            float widthTextStart = 0, widthTextStop;
            if (!TextUtils.isEmpty(xDataStart)) {
                widthTextStart = DrawTextUtils.getTextWidth(xDataStart, sp2px(textSize));
                setText(xDataStart, coordinateRect.left, canvasHeight - dip2px(1), canvas
                        , Paint.Align.LEFT, textDefaultColor, textSize);
            }
            if (!TextUtils.isEmpty(xDataStop)) {
                widthTextStop = DrawTextUtils.getTextWidth(xDataStop, sp2px(textSize));
                // x is the right edge of the last bar. The stop text is centred there unless it
                // would run past the rectangle's right edge, where it is right-aligned, or into
                // the start text plus a 4dp gap, where it is left-aligned just after that text.
                // With no start text, widthTextStart stays 0.
                float x = (mDatas.size() - 1) * cutoffwidth + dip2px(25) + coordinateRect.left;
                if (widthTextStop / 2f + x > coordinateRect.right) {//结束
                    setText(xDataStop, coordinateRect.right, canvasHeight - dip2px(1), canvas
                            , Paint.Align.RIGHT, textDefaultColor, textSize);
                } else if (x - widthTextStop / 2f < coordinateRect.left + widthTextStart + dip2px(4)) {//开始
                    setText(xDataStop, coordinateRect.left + widthTextStart + dip2px(4), canvasHeight - dip2px(1), canvas
                            , Paint.Align.LEFT, textDefaultColor, textSize);
                } else {//中间

                    setText(xDataStop, x, canvasHeight - dip2px(1), canvas
                            , Paint.Align.CENTER, textDefaultColor, textSize);
                }
            }


        }


        //最大值
        if (high > 0) {
            // The label for high sits 1dp above its bar's top. When that leaves less than 12dp
            // below the rectangle's top, it is pinned to the top.
            float py = getCutoffKLY(high) - dip2px(1);
            if (py < coordinateRect.top + dip2px(12)) {
                py = coordinateRect.top;
            }
            setText(NumberUtils.getTwoStepStr(high, isCny), coordinateRect.left + dip2px(4), py, canvas
                    , Paint.Align.LEFT, textDefaultColor, textSize);
        }
        //最小值
        if (low < 0) {
            // The label for low sits 12dp below its bar's end. If that comes within 2dp of the
            // rectangle's bottom, it is pinned to the bottom.
            float py = getCutoffKLY(low) + dip2px(12);
            if (py > coordinateRect.bottom - dip2px(2)) {
                py = coordinateRect.bottom;
            }
            setText(NumberUtils.getTwoStepStr(low, isCny), coordinateRect.left + dip2px(4), py, canvas
                    , Paint.Align.LEFT, textDefaultColor, textSize);
        }

    }

    //初始化最大值最小值
    private void initMaxAndMin() {
        int i;
        if (mDatas.size() > 0) {
            maxValue = mDatas.get(0);
            minValue = mDatas.get(0);
        } else {
            maxValue = 0;
            minValue = 0;
        }
        for (i = 0; i < mDatas.size(); i++) {
            maxValue = maxValue > mDatas.get(i) ? maxValue : mDatas.get(i);
            minValue = minValue < mDatas.get(i) ? minValue : mDatas.get(i);
        }
        if (maxValue > 0) {
            high = maxValue;
        } else {
            high = 0;
        }
        if (minValue < 0) {
            low = minValue;
        } else {
            low = 0;
        }
        // Makes the range symmetric about zero using the larger magnitude: values 3, -5, 2 give
        // high 3, low -5 and a range of -5 to 5, while all-positive 2, 4 give -4 to 4. The else
        // branch runs whenever minValue is negative and the first test failed.
        if (maxValue > 0 && maxValue >= Math.abs(minValue)) {
            minValue = -maxValue;
        } else if (minValue < 0 && -minValue >= Math.abs(minValue)) {
            maxValue = -minValue;
        }
        // Only empty or all-zero data gets here. Using ±1 keeps the divisor in getCutoffKLY
        // non-zero.
        if (maxValue == 0) {
            maxValue = 1;
            minValue = -1;
        }
    }

    /**
     * 设置数据
     *
     * @param yRawData
     */
    public void setData(List<Float> yRawData) {
        //赋值
        this.mDatas.clear();
        this.mDatas.addAll(yRawData);

        //初始化最大值最小值
        initMaxAndMin();
        // Only the values change here; the start and stop texts are kept from their setters.
        invalidate();
    }

    //获取y轴位置
    private float getCutoffKLY(float price) {
        // Maps into a band inset 13dp from the top and bottom, which leaves room for the value
        // labels. Because the range is symmetric, 0 lands in the band's middle, the rectangle's
        // centerY used as the bar base. Example: band 20 to 180, range -5 to 5, value 3 gives 180
        // - 160 * 8 / 10 = 52.
        float top = coordinateRect.top + dip2px(13);
        float bottom = coordinateRect.bottom - dip2px(13);
        float priceY = bottom - (bottom - top) * (price - minValue) / (maxValue - minValue);
        if (priceY < top) {
            priceY = top;
        }
        if (priceY > bottom) {
            priceY = bottom;
        }

        return priceY;
    }

    //初始化画笔
	  /* ======================== Paint Methods Start =========================== */

    private void initXLine() {
        if (mXLinePaint == null) {
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            mXLinePaint = new Paint(1);
            mXLinePaint.setColor(colorCoordinates);
            mXLinePaint.setStrokeWidth(dip2px(0.5f));
            mXLinePaint.setStyle(Paint.Style.STROKE);
        }
    }

    // 初始化画笔
    private void initPaints() {
        if (mPaintRise == null) {
            //利多画笔
            mPaintRise = new Paint(1);
            mPaintRise.setStrokeWidth(dip2px(1));
            mPaintRise.setStyle(Paint.Style.FILL);
            mPaintRise.setColor(colorRise);
        }
        if (mPaintFall == null) {
            //利空画笔
            mPaintFall = new Paint(1);
            mPaintFall.setStrokeWidth(dip2px(1));
            mPaintFall.setStyle(Paint.Style.FILL);
            mPaintFall.setColor(colorFall);
        }

    }
	  /* ======================== Paint Methods End ============================ */

    public FundflowHistoryView setColorRise(@ColorInt int colorRise) {
        // The paint is cleared first because initPaints only builds missing paints. Returns this
        // for chaining, and the new colour appears on the next redraw.
        this.colorRise = colorRise;
        mPaintRise = null;
        initPaints();
        return this;
    }

    public FundflowHistoryView setColorFall(@ColorInt int colorFall) {
        // Same rebuild as setColorRise, for the paint used by negative bars.
        this.colorFall = colorFall;
        mPaintFall = null;
        initPaints();
        return this;
    }

    public void setXDataStart(String xDataStart) {
        // Read by drawLine on the next draw; nothing here requests a redraw.
        this.xDataStart = xDataStart;
    }

    public void setXDataStop(String xDataStop) {

        this.xDataStop = xDataStop;
    }
}
