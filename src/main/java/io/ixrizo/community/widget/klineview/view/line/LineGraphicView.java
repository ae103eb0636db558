/*
 * Draws a multi-series line chart: a grid, value labels on the left, category labels along the
 * bottom, one colored polyline per series and an optional crosshair with a value readout. Data
 * comes in through the data constructor or setData, which store the series and fix the vertical
 * range in minValue and maxValue. getPoints then maps each value to pixel coordinates inside
 * coordinateRect and rebuilds one paint per series. onSizeChanged sets coordinateRect and
 * recomputes the points, so points computed before layout are replaced once the view has a size.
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
 * 多折线图
 */
public class LineGraphicView extends BaseChartView {
    // 画布的高度和宽度
    private float canvasHeight;
    private float canvasWidth;
    // 坐标区域距顶部距离
    private float marginTop;
    // 坐标区域距底部距离
    private float marginBottom;

    // 最大Y轴刻度
    private float maxValue = 0;
    /**
     * Bottom of the value axis; together with maxValue it sets the linear mapping in getCutoffKLY
     * and the grid labels in drawAllXLine.
     */
    private float minValue;
    // X轴边距
    private float marginLeft;
    private float marginRight;
    // 横向单元格数量
    private int ordinateNum = 4;
    // 纵向单元格数量
    private int horizontalNum = 4;

    // 画笔工具
    public Paint mXLinePaint;
    // 坐标颜色
    private int colorCoordinates = 0xffB8B8B8;
    // Y轴刻度文字颜色
    private int colorYCoordinate = 0xffB8B8B8;

    // 坐标轴Rect
    protected RectF coordinateRect = new RectF();

    /**
     * Holds one pixel-coordinate array per series, in the same order as yRawData, rebuilt by each
     * getPoints call.
     */
    protected List<Point[]> mPointsList = new ArrayList<>(); // 数据点坐标集合

    // 画笔工具
    public Paint mLineRectPaint;

    private Paint indexLinePaint;

    // 横坐标原始数据
    protected List<String> xRawDatas = new ArrayList<>();
    // 纵坐标原始数据集合
    protected List<List<Float>> yRawData = new ArrayList<>();

    /**
     * Index into the first series that drawWindows marks; it must be below that series' size
     * whenever isShowIndicateLine is true.
     */
    protected int indicateNum = 0;
    protected boolean isShowIndicateLine = false;

    private boolean isShowWindows = false;
    /**
     * Gets the label index drawn at each vertical grid position, refilled on every drawAllYLine
     * pass.
     */
    private List<Integer> mYLineIndex = new ArrayList<>();

    /**
     * Holds one paint per entry in mPointsList; drawLine looks paints up by series index.
     */
    public List<Paint> mPaints = new ArrayList<>();

    protected int indexLineColor = 0xff797979;

    // 每条线段颜色
    private int[] colorLine = new int[]{0xfff87844, 0xff4a94f2,
            0xffee5755, 0xffffb437};

    /**
     * Returns 0 when no category labels are set, otherwise the label count.
     */
    public int getSize() {
        if (xRawDatas == null)
            return 0;
        return xRawDatas.size();
    }

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Stores the data but computes no points, because coordinateRect is still empty; onSizeChanged
     * computes them once the size is known.
     */
    public LineGraphicView(Context context, List<String> xRawData,
                           List<Float>... yRawData) {
        super(context);
        this.xRawDatas = xRawData;
        this.yRawData.clear();
        List<Float> yRawDataNews = new ArrayList<>();
        for (int i = 0; i < yRawData.length; i++) {
            this.yRawData.add(yRawData[i]);
            yRawDataNews.addAll(yRawData[i]);
        }
        maxValue = getMaxArray(yRawDataNews);
        minValue = getMinArray(yRawDataNews);
        // A flat series would make getCutoffKLY divide by zero, so the top is set 1 above the
        // bottom.
        if (maxValue == minValue) {
            maxValue = minValue + 1;
        }
        initMaxAndMin();
        isShowIndicateLine = false;
        initView();
    }

    private void initView() {
        marginTop = dip2px(15);
        marginBottom = dip2px(20);
        marginLeft = dip2px(30);
        marginRight = dip2px(20);
        initXLine();
        initIndexLinePaint();
    }

    /**
     * coordinateRect.left equals marginLeft, which getPoints relies on when it places the first
     * point of each series.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        coordinateRect = new RectF(marginLeft, marginTop, canvasWidth
                - marginRight, canvasHeight - marginBottom);
        getPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid and axis labels go first so the series lines and the crosshair are painted over
        // them.
        drawAllXLine(canvas);
        drawAllYLine(canvas);
        drawLine(canvas);
        drawWindows(canvas);
    }

    /**
     * 画横向线条及Y轴刻度
     *
     * @param canvas
     */
    private void drawAllXLine(Canvas canvas) {
        // 平均每段长度
        float cutoffHeight = coordinateRect.height() / horizontalNum;
        // 刻度值差
        float averageValue = (maxValue - minValue) / horizontalNum;

        // Draws horizontalNum + 1 lines from top to bottom; with maxValue 100, minValue 0 and four
        // cells the labels read 100, 75, 50, 25 and 0.
        for (int i = 0; i < horizontalNum + 1; i++) {
            canvas.drawLine(coordinateRect.left, coordinateRect.top + i
                    * cutoffHeight, coordinateRect.right, coordinateRect.top + i
                    * cutoffHeight, mXLinePaint);
            String twoStep = NumberUtils.getTwoStep(maxValue - i * averageValue);
            setText(twoStep, coordinateRect.left - dip2px(2), coordinateRect.top
                            + i * cutoffHeight + dip2px(2), canvas,
                    Paint.Align.RIGHT, colorYCoordinate, 8);

        }
    }

    /**
     * 画纵向线条
     *
     * @param canvas
     */
    private void drawAllYLine(Canvas canvas) {
        // 平均每段长度
        float cutoffwidth = coordinateRect.width() / ordinateNum;
        // Cleared first so the list only holds indices from this pass.
        mYLineIndex.clear();
        for (int i = 0; i < ordinateNum + 1; i++) {
            // 第一条线不画，只画第一个横坐标
            if (i == 0) {
                String text = "--";
                if (xRawDatas.size() > 0) {
                    text = xRawDatas.get(0);
                    mYLineIndex.add(0);
                }
                setText(text, coordinateRect.left - dip2px(5),
                        coordinateRect.bottom + dip2px(10), canvas,
                        Paint.Align.LEFT, 0xff000000, 8);
            }
            // 最后一条线不画，只画最后一个横坐标
            else if (i == ordinateNum) {
                String text = "--";
                if (xRawDatas.size() > 1) {
                    text = xRawDatas.get(xRawDatas.size() - 1);
                    mYLineIndex.add(xRawDatas.size() - 1);
                }
                setText(text, coordinateRect.right + dip2px(5),
                        coordinateRect.bottom + dip2px(10), canvas,
                        Paint.Align.RIGHT, 0xff000000, 8);
            } else {
                Path path = new Path();
                path.moveTo(coordinateRect.left + i * cutoffwidth,
                        coordinateRect.top);
                path.lineTo(coordinateRect.left + i * cutoffwidth,
                        coordinateRect.bottom);
                canvas.drawPath(path, mXLinePaint);
                String text = "--";
                // A position shows "--" unless there are more labels than i + 1.
                if (xRawDatas.size() > i + 1) {
                    int num = (int) Math.rint(1f
                            * (xRawDatas.size() - 1)
                            * i / ordinateNum);
                    text = xRawDatas.get(num);
                    mYLineIndex.add(num);
                }
                setText(text, coordinateRect.left + i * cutoffwidth,
                        coordinateRect.bottom + dip2px(10), canvas,
                        Paint.Align.CENTER, 0xff000000, 8);
            }
        }
    }

    /**
     * 画折线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        for (int i = 0; i < mPointsList.size(); i++) {
            Point[] mPoints = mPointsList.get(i);
            // Each series is drawn as separate segments between neighbouring points; a series with
            // fewer than two points draws nothing.
            for (int j = 0; j < mPoints.length - 1; j++) {
                Point startp = mPoints[j];
                Point endp = mPoints[j + 1];
                Path path = new Path();
                path.moveTo(startp.x, startp.y);
                path.lineTo(endp.x, endp.y);
                canvas.drawPath(path, mPaints.get(i));
            }
        }
    }

    /**
     * 画指示线
     *
     * @param canvas
     */
    private void drawWindows(Canvas canvas) {
        // Only the first series is read: its point at indicateNum gets its raw value as text, plus
        // a vertical and a horizontal line through it.
        if (isShowIndicateLine && mPointsList.size() > 0) {
            Point[] mPoints = mPointsList.get(0);
            Point mPoint = mPoints[indicateNum];
            setText("" + String.valueOf(yRawData.get(0).get(indicateNum)), mPoint.x, mPoint.y,
                    canvas, Paint.Align.CENTER, 0xff000000, 8);

            canvas.drawLine(mPoint.x, coordinateRect.top, mPoint.x,
                    coordinateRect.bottom, indexLinePaint);
            canvas.drawLine(coordinateRect.left, mPoint.y, coordinateRect.right,
                    mPoint.y, indexLinePaint);
        }
    }

    /**
     * 计算所有的Point
     */
    private void getPoints() {
        // Each series is mapped again from scratch against the current coordinateRect and value
        // range.
        mPointsList.clear();
        for (int i = 0; i < yRawData.size(); i++) {
            List<Float> yRawDataContent = yRawData.get(i);
            Point[] points = new Point[yRawDataContent.size()];
            float cutoffwidth = 0;
            // Points are spaced by category count, not by series length: the first point sits on
            // the left edge and point size - 1 on the right. With one or no label, every point
            // stacks at the left edge.
            if (xRawDatas.size() > 1) {
                // 由于x轴坐标原点不是0,所以两侧都要减少相应的长度，得到正常的长度
                cutoffwidth = coordinateRect.width() / (xRawDatas.size() - 1);
            }
            for (int j = 0; j < yRawDataContent.size(); j++) {
                // Y values are rounded to whole pixels because Point stores ints.
                int ph = (int) Math.rint(getCutoffKLY(yRawDataContent.get(j)));
                points[j] = new Point((int) Math.rint(marginLeft + j
                        * cutoffwidth), ph);
            }
            mPointsList.add(points);
        }

        // Paints are rebuilt here so their count always matches mPointsList.
        initPaints();
    }

    public void setData(List<String> xRawData, List<Float>... yRawData) {
        // A null series array leaves the current data and range untouched.
        if (yRawData == null) {
            return;
        }
        this.xRawDatas = xRawData;
        this.yRawData.clear();
        List<Float> yRawDataNews = new ArrayList<>();
        for (int i = 0; i < yRawData.length; i++) {
            this.yRawData.add(yRawData[i]);
            yRawDataNews.addAll(yRawData[i]);
        }
        maxValue = getMaxArray(yRawDataNews);
        minValue = getMinArray(yRawDataNews);
        // A flat series would give getCutoffKLY a zero range, so the top is set 1 above the bottom.
        if (maxValue == minValue) {
            maxValue = minValue + 1;
        }
        // Runs after the flat-range guard, so the range it adjusts is never zero.
        initMaxAndMin();
        getPoints();
        isShowIndicateLine = false;
        invalidate();
    }

    /**
     * When values cross zero, one end is stretched so that zero falls on a grid line. With max 90
     * and min -10 the ratio is 9, so min becomes -30 and four cells give labels 90, 60, 30, 0 and
     * -30. With max 20 and min -10 the ratio is 2, so min becomes -20. With max 5 and min -10 the
     * ratio is 0.5, so max becomes 10.
     */
    private void initMaxAndMin() {
        if (maxValue >= 0 && minValue < 0) {
            float proportion = Math.abs(maxValue / minValue);
            if (proportion >= 3) {
                minValue = -maxValue / 3;
            } else if (proportion >= 1) {
                minValue = -maxValue;
            } else if (proportion >= 0) {
                maxValue = -minValue;
            } else {
                maxValue = -minValue / 3;
            }
        }
    }

    /**
     * Keeps the current category labels and pads the range by 10% at each end: values from 50 to
     * 200 give an axis from 45 to 220. Unlike the other setData, it does not call initMaxAndMin.
     */
    public void setData(List<Float>... yRawData) {
        this.yRawData.clear();
        List<Float> yRawDataNews = new ArrayList<>();
        for (int i = 0; i < yRawData.length; i++) {
            this.yRawData.add(yRawData[i]);
            yRawDataNews.addAll(yRawData[i]);
        }
        maxValue = 1.1f * getMaxArray(yRawDataNews);
        minValue = 0.9f * getMinArray(yRawDataNews);
        // Equal limits, such as all-zero data, would zero the divisor in getCutoffKLY.
        if (maxValue == minValue) {
            maxValue = 1;
        }
        getPoints();
        isShowIndicateLine = false;
        invalidate();
    }

    /**
     * 把原始的价格数据转换为在K线Y轴的有效点
     *
     * @param price
     * @return
     */
    private float getCutoffKLY(float price) {
        // Maps a value linearly with minValue at the bottom and maxValue at the top: with the rect
        // from 15 to 215, a range of 0 to 100 and a value of 25, the result is 215 - 200 * 0.25 =
        // 165. Values outside the range are clamped to the edge.
        float priceY = coordinateRect.bottom - coordinateRect
                .height() * (price - minValue) / (maxValue - minValue);
        if (priceY < coordinateRect.top) {
            priceY = coordinateRect.top;
        }
        if (priceY > coordinateRect.bottom) {
            priceY = coordinateRect.bottom;
        }
        return priceY;
    }

    public boolean isShowWindows() {
        return isShowWindows;
    }

    /**
     * Turning the windows off also hides the crosshair; turning them on does not show it.
     */
    public void setShowWindows(boolean showWindows) {
        isShowWindows = showWindows;
        if (!isShowWindows) {
            isShowIndicateLine = false;
        }
    }

    private void initXLine() {
        if (mXLinePaint == null) {
            mXLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mXLinePaint.setColor(colorCoordinates);
            mXLinePaint.setStrokeWidth(dip2px(0.1f));
            mXLinePaint.setStyle(Paint.Style.STROKE);
        }

        if (mLineRectPaint == null) {
            mLineRectPaint = new Paint();
            mLineRectPaint.setStyle(Paint.Style.FILL);
            mLineRectPaint
                    .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
    }

    private void initPaints() {
        mPaints.clear();
        for (int i = 0; i < mPointsList.size(); i++) {
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(dip2px(0.8f));
            mPaint.setStyle(Paint.Style.STROKE);
            // Series colors cycle through the four-entry palette, so a fifth series reuses the
            // first color.
            mPaint.setColor(colorLine[i % colorLine.length]);
            mPaints.add(mPaint);
        }
    }

    /**
     * Created only once, so repeated initView calls keep the existing paint.
     */
    private void initIndexLinePaint() {
        if (indexLinePaint == null) {
            indexLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indexLinePaint.setStrokeWidth(dip2px(0.8f));
            indexLinePaint.setColor(indexLineColor);
            indexLinePaint.setStyle(Paint.Style.FILL);
        }
    }
}
