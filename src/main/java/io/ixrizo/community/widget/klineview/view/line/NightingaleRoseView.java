/*
 * Draws a rose chart: every value gets an equal angular slice whose radius grows with the value,
 * and a white hub disc with a smaller colored disc on top covers the center. A legend of colored
 * squares with labels is laid out in wrapping rows below the chart. Layout runs updateTagging
 * before updateRect, because the legend height decides where the circle's center sits. Values
 * passed to setData only take effect after refresh, which computes the slice angles in initData
 * and redraws.
 */
package io.ixrizo.community.widget.klineview.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import io.ixrizo.community.widget.klineview.base.BaseChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 南丁格尔玫瑰图
 */
public class NightingaleRoseView extends BaseChartView {
    /**
     * Share of the free half-size used as the outer radius, leaving a margin inside the padding.
     */
    private static final float RADIUS_RATIO = 0.9f;
    /**
     * Share of the radius that grows with the value; the remaining 0.2 is the hub radius every
     * slice starts from.
     */
    private static final float ABROAD_RADIUS_RATIO = 0.8f;
    /** 圆的圆心X坐标 */
    private float circleCenterX;
    /** 圆的圆心Y坐标 */
    private float circleCenterY;
    /** 圆的半径 */
    private float circleRadius;
    /** 各数值占比 */
    private List<Float> proportions = new ArrayList<>();
    /** 每个图形扇形角度集合 */
    private List<Float> degreess = new ArrayList<>();
    /** 数值满刻度，用于计算扇形半径 */
    private float maxProportion;
    // 中心彩色圆形区域矩形
    private RectF rectAbroad;
    // 中心白色区域矩形
    private RectF rectAbroadWhite;
    /** 扇形数值 */
    private List<Float> datas = new ArrayList<>();
    /** 标签色块的画笔工具 */
    private Paint mPaint;
    /** 里面扇形的画笔工具 */
    private Paint mPaintWithin;
    /** 中心彩色圆形的画笔 */
    private Paint mPaintAbroad;
    /** 中心白色区域的画笔 */
    private Paint mPaintAbroadWhite;

    private int colorWithin = 0xfff6f6f6;
    /** 与数值对应的颜色集合 */
    private int[] colors = new int[]{0xff5b85c3, 0xff1b7be7, 0xff13b1fb, 0xff0770b4};
    // 标签集合
    private List<String> tagging =new ArrayList<>();
    // 标签区域高度
    private float taggingHeight;
    // 标签坐标集合
    private List<TaggingCoordinate> taggingCoordinates = new ArrayList<>();

    public NightingaleRoseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        //给标签色块的画笔工具初始化
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //给里面扇形的画笔工具初始化
        mPaintWithin = new Paint();
        mPaintWithin.setStyle(Paint.Style.FILL);
        //给中心彩色圆形的画笔初始化 mPaintAbroad
        mPaintAbroad = new Paint();
        mPaintAbroad.setStyle(Paint.Style.FILL);
        mPaintAbroad.setColor(0xff6ab7ff);
        //给中心白色区域的画笔初始化 mPaintAbroadWhite
        mPaintAbroadWhite = new Paint();
        mPaintAbroadWhite.setStyle(Paint.Style.FILL);
        mPaintAbroadWhite.setColor(0xffffffff);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // With both dimensions AT_MOST the view becomes a 100dp square. If only one is AT_MOST, it
        // takes the other's size to stay square. Otherwise the size measured by super stays.
        if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
            int defaultDimension = (int) dip2px(100);
            setMeasuredDimension(defaultDimension, defaultDimension);
        } else if (widthSpecMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(heightSpecSize, heightSpecSize);
        } else if (heightSpecMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, widthSpecSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        updateTagging();
        updateRect();
    }

    /**
     * Example: width 400, height 460, legend 60 and no padding put the center at (200, 200), the
     * radius at 200 * 0.9 = 180 and the hub radius at 36. The colored disc is inset by 4dp on each
     * side of the white one.
     */
    private void updateRect() {
        //给圆的圆心、半径初始化
        circleCenterX = canvasWidth / 2;
        // The center is placed in the area above the legend, whose height updateTagging has just
        // computed.
        circleCenterY = (canvasHeight - taggingHeight) / 2;
        circleRadius = Math.min(Math.min(circleCenterY - getPaddingTop(), circleCenterY - getPaddingBottom()),
                Math.min(circleCenterX - getPaddingLeft(), circleCenterX - getPaddingRight())) * RADIUS_RATIO;
        float abroadRadius = circleRadius * (1 - ABROAD_RADIUS_RATIO);
        //给圆心上的彩色圆形区域初始化rectAbroad
        rectAbroad = new RectF(circleCenterX - abroadRadius + dip2px(4), circleCenterY
                - abroadRadius + dip2px(4), circleCenterX + abroadRadius
                - dip2px(4), circleCenterY + abroadRadius - dip2px(4));
        rectAbroadWhite = new RectF(circleCenterX - abroadRadius, circleCenterY
                - abroadRadius, circleCenterX + abroadRadius, circleCenterY
                + abroadRadius);
    }

    /**
     * Only stores the values; slice angles stay stale until refresh is called.
     */
    public NightingaleRoseView setData(List<Float> datas) {
        if (datas != null) {
            this.datas.clear();
            this.datas.addAll(datas);
        }
        return this;
    }

    public NightingaleRoseView setTagging(List<String> tagging) {
        if (tagging != null) {
            this.tagging.clear();
            this.tagging.addAll(tagging);
            // Both recomputed at once, since a new legend can change its row count and so the
            // circle's center.
            updateTagging();
            updateRect();
        }
        return this;
    }

    public void refresh() {
        initData();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float sumDegrees = 0;
        //从List degreess中获取每个数值的角度
        //从colors中获取相应颜色，给mPaintWithin赋值
        for (int i = 0; i < Math.min(degreess.size(), datas.size()); i++) {
            float proportion = proportions.get(i);
            float degrees = degreess.get(i);
            float radiusBase = circleRadius * ABROAD_RADIUS_RATIO;
            // The radius is the hub radius plus value / 100 of the remaining 80%: with a radius of
            // 180, a value of 50 gives 50 * 144 / 100 + 36 = 108. A value of 100 reaches the full
            // radius, and larger values reach past it.
            float abroadRadius = datas.get(i) * radiusBase / maxProportion + circleRadius * (1 - ABROAD_RADIUS_RATIO);
            mPaintWithin.setColor(colors[i % colors.length]);
            RectF abroadRF = new RectF(circleCenterX - abroadRadius, circleCenterY
                    - abroadRadius, circleCenterX + abroadRadius, circleCenterY
                    + abroadRadius);
            // Slices start at angle 0 and follow each other clockwise, each swept from the running
            // total of earlier angles.
            canvas.drawArc(abroadRF, sumDegrees, degrees, true,
                    mPaintWithin);
            sumDegrees += degrees;
        }
        // The hub is painted after the slices so it covers their inner ends.
        canvas.drawArc(rectAbroadWhite, 0, 360, false,
                mPaintAbroadWhite);
        canvas.drawArc(rectAbroad, 0, 360, false, mPaintAbroad);
        drawTagging(canvas);
    }

    // 绘制标签
    private void drawTagging(Canvas canvas) {
        if (tagging != null) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < tagging.size(); i++) {
                // Relies on taggingCoordinates having one entry per label, which setTagging and
                // onSizeChanged keep by rerunning updateTagging.
                TaggingCoordinate mTaggingCoordinate = taggingCoordinates.get(i);
                float y = mTaggingCoordinate.height();
                float startX = mTaggingCoordinate.width();
                mPaint.setColor(colors[i % colors.length]);
                // The 10dp square is centered vertically on the row's y; the label starts 15dp
                // from the square's left edge.
                canvas.drawRect(startX, y - dip2px(5), startX + dip2px(10),
                        y + dip2px(5), mPaint);
                startX = startX + dip2px(15);
                setText(tagging.get(i), startX, y, canvas, Paint.Align.LEFT, 10,
                        colors[i % colors.length]);
            }
        }
    }

    private void initData() {
        float sumProportion = 0;
        float proportion;
        // Fixed full scale: onDraw treats a value of 100 as the full radius, whatever the data
        // sum.
        maxProportion = 100;
        proportions.clear();
        degreess.clear();
        //求和总数值
        //计算各占比
        //分别求角度
        for (float data : datas) {
            sumProportion += data;
        }
        for (float data : datas) {
            proportion = data / sumProportion;
            proportions.add(proportion);
            // Every slice gets the same angle whatever its value: four values give 90 degrees
            // each. Only the radius reflects the value.
            degreess.add(360f / datas.size());
        }
    }

    /**
     * Both the slices and the legend index this array modulo its length, so colors repeat when
     * there are more values than colors.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    // 计算标签坐标
    private void updateTagging() {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float marginLeft = dip2px(30);
        float right = canvasWidth - dip2px(30);
        if (tagging != null) {
            taggingCoordinates.clear();
            mPaint.setTextSize(sp2px(10));
            float taggingCoordinateW = marginLeft;
            // All entries start on the bottom row, 10dp above the view's bottom; earlier rows are
            // pushed up as wrapping happens.
            float taggingCoordinateH = canvasHeight - dip2px(10);
            int lineNum = 1;
            for (int i = 0; i < tagging.size(); i++) {
                // Each entry reserves its text width at 10sp plus 35dp for the square, the gap and
                // spacing.
                float taggingWidth = mPaint.measureText(tagging.get(i)) + dip2px(35);
                // An entry that does not fit before the right limit starts a new row at the left,
                // and every earlier entry moves up 20dp. With 1dp per pixel, a width of 300 and
                // three entries of 100, the third entry wraps, the first two rise 20 and the
                // legend height becomes 10 + 2 * 20 = 50.
                if (right - taggingCoordinateW < taggingWidth) {
                    lineNum += 1;
                    for (int j = i - 1; j >= 0; j--) {
                        TaggingCoordinate mTaggingCoordinate = taggingCoordinates.get(j);
                        mTaggingCoordinate.setHeight(mTaggingCoordinate.height() - dip2px(20));
                    }
                    taggingCoordinateW = marginLeft;
                }
                TaggingCoordinate mTaggingCoordinate = new TaggingCoordinate();
                mTaggingCoordinate.setHeight(taggingCoordinateH);
                mTaggingCoordinate.setWidth(taggingCoordinateW);
                taggingCoordinates.add(mTaggingCoordinate);
                taggingCoordinateW = taggingCoordinateW + taggingWidth;
            }
            // A single row is centered: entries of 100 and 80 on a width of 300 end at 210, so
            // both shift right by (270 - 210) / 2 = 30.
            if (lineNum == 1) {
                float offset = (right - taggingCoordinateW) / 2;
                for (int i = 0; i < taggingCoordinates.size(); i++) {
                    TaggingCoordinate mTaggingCoordinate = taggingCoordinates.get(i);
                    mTaggingCoordinate.setWidth(mTaggingCoordinate.width() + offset);
                }
            }
            taggingHeight = dip2px(10) + lineNum * dip2px(20);
        } else {
            taggingHeight = dip2px(5);
        }
    }

    /**
     * Holds one legend entry's position: height() is the row's y and width() is the entry's
     * starting x.
     */
    private static class TaggingCoordinate {
        private float height;
        private float width;

        public float height() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float width() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }
}
