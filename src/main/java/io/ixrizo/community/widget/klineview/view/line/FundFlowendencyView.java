/*
 * Draws a single-series line chart of float values inside a margin-inset rectangle, with
 * value-labelled horizontal grid lines, a row of x labels along the bottom and a faint filled area
 * under the line. Data comes through the list constructor or setData, which copy the y values and
 * recompute a padded value range; setData also rebuilds the pixel points and requests a redraw.
 * onSizeChanged rebuilds the plotting rectangle and then the points. getPoints also creates the
 * line and fill paints, so drawLine depends on getPoints having run at least once. onDraw paints
 * the grid, then the x labels, then the line and fill.
 */
package io.ixrizo.community.widget.klineview.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.base.BaseChartView;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function 资金流走势图
 */

public class FundFlowendencyView extends BaseChartView {
    /**
     * Margins around the plotting rectangle, set in dp-converted pixels by initView; the bottom
     * one leaves room for the x labels drawn beneath the rectangle.
     */
    private float marginTop;
    private float marginBottom = 0;
    private float marginLeft;
    private float marginRight = 0;

    // 纵向分段数（X轴标签）
    private int ordinateNum = 4;
    // 横线分段数
    private int horizontalNum = 2;
    // 最大值
    private float maxValue = 0;
    // 最小值
    private float minValue;
    // 画布宽高
    private float canvasWidth;
    private float canvasHeight;
    // 原始数据
    protected List<Float> yRawData = new ArrayList<>();
    // 原始数据
    protected List<String> xRawDatas = new ArrayList<>();
    // 坐标轴颜色
    private int colorCoordinates = 0x1a004794;
    // 线条颜色
    private int colorLine = 0xff007aff;
    /**
     * Pixel position of each y value, one per entry of yRawData and in the same order, rebuilt by
     * getPoints after a resize or new data.
     */
    protected Point[] mPoints;
    private Paint mPaint;
    public Paint mXLinePaint;
    public Paint mLineRectPaint;
    protected RectF coordinateRect = new RectF();// 坐标轴矩形

    public FundFlowendencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Copies the y values but stores the given x list itself. The range is computed now, while the
     * points wait for onSizeChanged, when the rectangle's size is known.
     */
    public FundFlowendencyView(Context context, List<String> xRawData, List<Float> yRawData) {
        super(context);
        this.xRawDatas = xRawData;
        this.yRawData.clear();
        this.yRawData.addAll(yRawData);
        initMaxAndMin();
        initView();
    }

	  /* ========================== 公有属性操作方法 Start ======================== */
    /**
     * 数据条數
     */
    public int getSize() {
        // Counts the x labels, which need not match the number of y values.
        return xRawDatas == null ? 0 : xRawDatas.size();
    }
	  /* ========================== 公有属性操作方法  End  ======================== */

    private void initView() {
        marginTop = dip2px(1);
        marginBottom = dip2px(15);
        marginLeft = dip2px(1);
        marginRight = dip2px(1);

        //初始化画笔
        initXLine();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        // The rectangle must be rebuilt before getPoints, since every point position is a fraction
        // of its width and height.
        coordinateRect = new RectF(marginLeft, marginTop,
                canvasWidth - marginRight, canvasHeight - marginBottom);
        getPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid and labels are drawn first, so the line and its fill end up on top of them.
        drawAllXLine(canvas);
        drawAllYLine(canvas);
        drawLine(canvas);
    }


    /**
     * 画所有X坐标轴
     *
     * @param canvas
     */
    private void drawAllXLine(Canvas canvas) {
        float cutoffHeight = coordinateRect.height() / horizontalNum;//平均高度
        // 均值
        float averageValue = (maxValue - minValue) / horizontalNum;
        // With horizontalNum 2 this draws three lines at the top, middle and bottom, labelled
        // maxValue, the midpoint and minValue; for a range of 8 to 32 the labels are 32, 20 and 8.
        for (int i = 0; i < horizontalNum + 1; i++) {
            float y = coordinateRect.top + i * cutoffHeight;
            // The top label is drawn 11dp below its line and the others 2dp above theirs, which
            // keeps every label inside the rectangle.
            canvas.drawLine(coordinateRect.left, y, coordinateRect.right, y, mXLinePaint);
            //计算当前值并绘制
            if (i == 0)
                setText(NumberUtils.getTwoStepStr(maxValue - i * averageValue, isCny), coordinateRect.left + dip2px(4), y + dip2px(11), canvas
                        , Paint.Align.LEFT, textDefaultColor, textSize);
            else
                setText(NumberUtils.getTwoStepStr(maxValue - i * averageValue, isCny), coordinateRect.left + dip2px(4), y - dip2px(2), canvas
                        , Paint.Align.LEFT, textDefaultColor, textSize);
        }
    }

    /**
     * 画所有Y坐标轴
     *
     * @param canvas
     */
    private void drawAllYLine(Canvas canvas) {
        float cutoffwidth = coordinateRect.width() / ordinateNum;//平均宽度
        // All x labels share this y, 1dp above the bottom of the view, inside the bottom margin.
        float y = canvasHeight - dip2px(1);

        // With ordinateNum 4 there are five slots. The first label is left-aligned at the left
        // edge, the last is right-aligned at the right edge, and the rest are centred at equal
        // steps; slots the data cannot fill show "--".
        for (int i = 0; i < ordinateNum + 1; i++) {
            if (i == 0) {//开始
                String text = "--";
                if (xRawDatas.size() > 0) {
                    text = xRawDatas.get(0);
                }
                setText(text, coordinateRect.left + dip2px(1), y, canvas
                        , Paint.Align.LEFT, textDefaultColor, textSize);
            } else if (i == ordinateNum) {//结束
                String text = "--";
                if (xRawDatas.size() > 1) {
                    text = xRawDatas.get(xRawDatas.size() - 1);
                }
                setText(text, coordinateRect.right - dip2px(1), y, canvas
                        , Paint.Align.RIGHT, textDefaultColor, textSize);
            } else {//中间
                String text = "--";
                if (xRawDatas.size() > i + 1) {
                    // Maps slot i to the proportional data index, rounded; with 9 labels, slots 1,
                    // 2 and 3 pick indexes 2, 4 and 6. The size check above leaves "--" in slots
                    // that a short list cannot fill.
                    int num = (int) Math.rint((xRawDatas.size() - 1) * 1f * i / ordinateNum);
                    text = xRawDatas.get(num);
                }
                setText(text, i * cutoffwidth + coordinateRect.left, y, canvas
                        , Paint.Align.CENTER, textDefaultColor, textSize);
            }
        }
    }

    private void drawLine(Canvas canvas) {
        //普通线条
        Path path = new Path();
        //长矩形
        Path pathRect = new Path();

        // The fill outline starts on the bottom edge under the first point, follows the line, and
        // at the last point drops back to the bottom; filling closes it along the bottom edge.
        if (mPoints.length > 0) {
            Point mPoint = mPoints[0];
            pathRect.moveTo(mPoint.x, coordinateRect.bottom);
            path.moveTo(mPoint.x, mPoint.y);
            pathRect.lineTo(mPoint.x, mPoint.y);
        }
        for (int i = 1; i < mPoints.length; i++) {
            Point mPoint = mPoints[i];
            path.lineTo(mPoint.x, mPoint.y);
            pathRect.lineTo(mPoint.x, mPoint.y);
            if (i == mPoints.length - 1) {
                pathRect.lineTo(mPoint.x, coordinateRect.bottom);
            }
        }
        // Both paints are created in getPoints, so drawing needs onSizeChanged or setData to have
        // called it first.
        canvas.drawPath(path, mPaint);
        canvas.drawPath(pathRect, mLineRectPaint);

    }

    /**
     * 描点
     */
    private void getPoints() {
        // One point per y value. The x step divides the width by the number of gaps, so 5 values
        // in a 400 px wide rectangle sit 100 px apart; a single value stays at the left edge
        // because the step remains 0.
        mPoints = new Point[yRawData.size()];
        int ph;
        float cutoffwidth = 0;
        if (yRawData.size() > 1) {
            cutoffwidth = coordinateRect.width() / (yRawData.size() - 1);//平均宽度
        }
        int px;
        for (int i = 0; i < yRawData.size(); i++) {
            // Coordinates are rounded to whole pixels because Point holds ints.
            ph = (int) Math.rint(getCutoffKLY(yRawData.get(i)));
            px = (int) Math.rint(coordinateRect.left + i * cutoffwidth);
            mPoints[i] = new Point(px, ph);
        }
        initPaints();
    }

    //初始化最大值最小值
    private void initMaxAndMin() {
        int i;
        // An empty list resets the bounds to 0, so no old range is labelled on an empty chart.
        if (yRawData.size() > 0) {
            maxValue = yRawData.get(0);
            minValue = yRawData.get(0);
        } else {
            maxValue = 0;
            minValue = 0;
        }
        for (i = 0; i < yRawData.size(); i++) {
            maxValue = maxValue > yRawData.get(i) ? maxValue : yRawData.get(i);
            minValue = minValue < yRawData.get(i) ? minValue : yRawData.get(i);
        }
        // Equal values are spread by ±10% before the padding below, so two values of 50 become 55
        // and 45, then 56 and 44. An all-zero range stays at zero, which getCutoffKLY handles by
        // returning the centre.
        if (maxValue == minValue) {
            maxValue *= 1.1f;//放大
            minValue *= 0.9f;//缩小
        }
        // Adds a tenth of the span at each end so the extremes stay clear of the rectangle's
        // edges: values from 10 to 30 give a range of 8 to 32.
        double balance = 0.1 * (maxValue - minValue);
        maxValue += balance;
        minValue -= balance;
    }

    /**
     * 设置数据
     *
     * @param yRawData
     * @param xRawDatas
     */
    public void setData(List<Float> yRawData, List<String> xRawDatas) {
        //赋值
        this.yRawData.clear();
        this.yRawData.addAll(yRawData);
        // Copies first because the list constructor may have stored the caller's list itself; if
        // that same list is passed here, clearing before copying would empty it.
        List<String> xNewDatas = new ArrayList<>(xRawDatas);
        this.xRawDatas.clear();
        this.xRawDatas.addAll(xNewDatas);
        //初始化最大值最小值
        initMaxAndMin();
        // Before the first layout the rectangle is still empty, so these points are computed again
        // in onSizeChanged.
        getPoints();
        invalidate();
    }

    //获取y轴位置
    private float getCutoffKLY(float price) {
        if (maxValue == minValue) {
            return coordinateRect.centerY();
        }
        // Linear mapping with larger values higher: with top 0, bottom 100 and a range of 8 to 32,
        // a value of 20 lands at 100 - 100 * 12 / 24 = 50. Results outside the rectangle are
        // clamped to its edges.
        float priceY = coordinateRect.bottom - coordinateRect.height() * (price - minValue) / (maxValue - minValue);
        if (priceY < coordinateRect.top) {
            priceY = coordinateRect.top;
        }
        if (priceY > coordinateRect.bottom) {
            priceY = coordinateRect.bottom;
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
        if (mPaint == null) {
            //正常模式
            mPaint = new Paint(1);
            mPaint.setStrokeWidth(dip2px(0.5f));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(colorLine);
        }
        if (mLineRectPaint == null) {
            //长矩形模式
            mLineRectPaint = new Paint();
            mLineRectPaint.setStyle(Paint.Style.FILL);
            // Combines a small alpha byte with the line colour so the area under the line is a
            // faint tint of it.
            mLineRectPaint.setColor(0x0D000000 + (colorLine % (0x1000000)));
            mLineRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
    }
	  /* ======================== Paint Methods End ============================ */
}
