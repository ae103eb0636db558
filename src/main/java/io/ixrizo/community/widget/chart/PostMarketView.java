/*
 * Draws a compact price line with a translucent filled area beneath it, plus an optional marker
 * circle on one point. Prices arrive through the list constructor or setData. Both compute the
 * min/max range, and the prices are then mapped linearly into coordinateRect, with minValue at the
 * bottom and maxValue at the top. onSizeChanged rebuilds that rect and the points, so points
 * reflect the real size only after layout. onDraw shows noDataText when there is no data and
 * otherwise draws the line, the area and the marker.
 */
package io.ixrizo.community.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import io.ixrizo.community.R;
import io.ixrizo.community.json.quote.PriceJson;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.klineview.base.BaseChartView;

import java.util.ArrayList;
import java.util.List;

public class PostMarketView extends BaseChartView {

    private float marginBottom = 0;        //距离底部的距离
    private float marginTop;         //距离顶部的距离
    private float marginLeft;        //距离左边的距离
    private float marginRight = 0;        //距离右边的距离
    /**
     * maxValue and minValue start at 0 and keep their last values when an empty list is loaded.
     */
    private float maxValue = 0;             //最大坐标波动值
    private float minValue;             //最小坐标波动值

    private int colorLine = ContextCompat.getColor(getContext(), R.color.CM);//线颜色


    private Paint mPaint;               //线的画笔
    private Paint mLineRectPaint;               //块的画笔

    protected List<PriceJson> mData = new ArrayList<>();    //数据

    /**
     * Holds one point per entry of mData, rebuilt by getPoints; it stays null until the first size
     * change or setData.
     */
    protected Point[] mPoints; //point点集合

    protected RectF coordinateRect = new RectF();

    private String noDataText = "No data.";

    private float canvasHeight;
    private float canvasWidth;

    private Paint mCirclePaint;
    private Paint mWhiteCirclePaint;

    /**
     * A value of -1 means no marker; drawLine draws the marker only for an index inside mPoints.
     */
    private int circleIndex = -1;


    public PostMarketView(Context context, List<PriceJson> priceJsons) {
        super(context);
        this.mData.clear();
        this.mData.addAll(priceJsons);
        // The range is computed here, but points are not, because coordinateRect is still empty
        // until onSizeChanged runs.
        initMaxAndMin();
        initView(null);
    }

    public PostMarketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public int getSize() {
        return mData == null ? 0 : mData.size();
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 of the CoinMarketView styleable overrides the default text only when it is
            // non-empty.
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CoinMarketView);
            String noDataText = mTypedArray.getString(1);
            if (!TextUtils.isEmpty(noDataText))
                this.noDataText = noDataText;
            mTypedArray.recycle();
        }
        // With these values only the top keeps a 1dp inset, which stops a line at the maximum
        // price from touching the top edge.
        marginBottom = UIUtils.dpToPx(0);
        marginTop = dip2px(1);
        marginLeft = dip2px(0);
        marginRight = dip2px(0);
        initPaints();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view asks for 50dp each way; resolveSize lets an exact or at-most spec from the
        // parent override this, and the result never falls below the suggested minimum.
        int size = (int) dip2px(50);

        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(),
                resolveSize(size, widthMeasureSpec)), Math.max(
                getSuggestedMinimumHeight(),
                resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        // The drawing area is the view minus the margins; for a 200x100 px view and a 1 px top
        // margin it is (0,1,200,100).
        coordinateRect = new RectF(marginLeft, marginTop, canvasWidth - marginRight, canvasHeight - marginBottom);
        // The points depend on coordinateRect, so they are recomputed after every size change.
        getPoints();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The message is centred in coordinateRect, which is empty (all zero) if the view has not
        // been sized yet.
        if (mData.size() == 0) {
            setText(noDataText, coordinateRect.centerX(), coordinateRect.centerY(), canvas, Paint.Align.CENTER, textDefaultColor, 16);
        } else if (mPoints != null) {
            drawLine(canvas);
        }
    }


    /**
     * Builds two paths over the same points: an open line that is stroked, and an area that starts
     * and ends on the bottom edge and is filled. For the points (0,50) and (100,20), the area runs
     * from (0,bottom) through both points to (100,bottom); the fill then closes it back to the
     * start.
     */
    private void drawLine(Canvas canvas) {
        Path path = new Path();
        Path pathRect = new Path();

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
            // The area drops back to the bottom only at the last point; with a single point the
            // loop never runs and the area has nothing to fill.
            if (i == mPoints.length - 1) {
                pathRect.lineTo(mPoint.x, coordinateRect.bottom);
            }
        }
        canvas.drawPath(path, mPaint);
        canvas.drawPath(pathRect, mLineRectPaint);

        if (circleIndex >= 0 && circleIndex < mPoints.length) {
            Point mPoint = mPoints[circleIndex];
            // A white disc is drawn first and the coloured ring on top at the same 3.5dp radius,
            // so the line does not show through the marker.
            canvas.drawCircle(mPoint.x, mPoint.y, dip2px(3.5f), mWhiteCirclePaint);
            canvas.drawCircle(mPoint.x, mPoint.y, dip2px(3.5f), mCirclePaint);
        }

    }

    //重新得到坐标
    private void getPoints() {
        // Points are spread evenly across the width at width/(n-1) apart. For a 300 px wide rect
        // and 4 prices, x is left+0, 100, 200 and 300. A single price leaves the spacing at 0 and
        // places it at the left edge.
        mPoints = new Point[mData.size()];
        float cutoffwidth = 0;
        if (mData.size() > 1)
            cutoffwidth = (coordinateRect.width() / (mData.size() - 1));

        for (int i = 0; i < mData.size(); i++) {
            // Math.rint rounds to the nearest pixel, with ties going to the even value.
            int ph = (int) Math.rint(getCutoffKLY(mData.get(i).price));
            mPoints[i] = new Point((int) Math.rint(coordinateRect.left + i * cutoffwidth), ph);

        }
    }

    //得到坐标的最大最小值
    private void initMaxAndMin() {
        // The scan starts from the first price; an empty list skips it, so the previous range is
        // kept.
        if (mData.size() > 0) {
            maxValue = mData.get(0).price;
            minValue = mData.get(0).price;
            for (int i = 0; i < mData.size(); i++) {
                maxValue = maxValue > mData.get(i).price ? maxValue : mData.get(i).price;
                minValue = minValue < mData.get(i).price ? minValue : mData.get(i).price;
            }
        }
        // A flat series would make getCutoffKLY divide by zero, so the range is widened by 10%
        // each way: a constant 5 gives min 4.5 and max 5.5, and a constant 0 gives min 0 and max
        // 1.
        if (maxValue == minValue) {
            maxValue *= 1.1f;
            minValue *= 0.9f;
            if (maxValue == 0)
                maxValue = 1;
        }
    }

    /**
     * 往list集合数据
     *
     * @param priceJsons
     */
    public void setData(List<PriceJson> priceJsons) {
        // A null list leaves mData empty, so the next draw shows noDataText.
        mData.clear();
        if (priceJsons != null) {
            mData.addAll(priceJsons);
        }
        initMaxAndMin();
        // Points are rebuilt right away against the current coordinateRect; before layout that
        // rect is empty, and onSizeChanged rebuilds them later.
        getPoints();
        invalidate();
    }

    /**
     * 转化坐标
     *  @param price
     *
     */
    private float getCutoffKLY(float price) {
        // The price is scaled into the rect and clamped to it. With top 1, bottom 101, min 10 and
        // max 20, a price of 15 maps to 101 - 100 * 0.5 = 51.
        float priceY = coordinateRect.bottom - coordinateRect.height() * (price - minValue) / (maxValue - minValue);
        if (priceY < coordinateRect.top) {
            priceY = coordinateRect.top;
        }
        if (priceY > coordinateRect.bottom) {
            priceY = coordinateRect.bottom;
        }
        return priceY;
    }

    /**
     * The view is not invalidated here, so a new marker appears only on the next redraw.
     */
    public void setCircleIndex(int index) {
        this.circleIndex = index;
    }

    /**
     * Each paint is created only when it is still null, so a repeated call keeps the paints that
     * already exist.
     */
    private void initPaints() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(dip2px(0.5f));
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(colorLine);
        }
        if (mLineRectPaint == null) {
            mLineRectPaint = new Paint();
            mLineRectPaint.setStyle(Paint.Style.FILL);
            // The fill colour has alpha 0x1A, and SRC_ATOP composites it only over pixels that are
            // already drawn, keeping their alpha.
            mLineRectPaint.setColor(0x1A007AFF);
            mLineRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        if (mCirclePaint == null) {
            mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCirclePaint.setAntiAlias(true);
            mCirclePaint.setStrokeWidth(dip2px(1));
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.CR));
        }
        if (mWhiteCirclePaint == null) {
            mWhiteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mWhiteCirclePaint.setStyle(Paint.Style.FILL);
            mWhiteCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.CB));
        }
    }

}
