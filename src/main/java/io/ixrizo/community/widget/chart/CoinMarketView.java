/*
 * Draws a price line chart from a list of PriceJson points, with a gradient-filled area under the
 * line, the top and bottom prices as labels on the left, time labels and grid lines along the
 * bottom, and dots for MarketFlashInfo entries. setData recomputes the price range and the pixel
 * points, then a ValueAnimator raises curValue from 0 to the point count so onDraw reveals the
 * line step by step. Touches map the finger's x to the nearest point, draw an indicator and report
 * that point to OnClickSurfaceListener; a runnable posted two seconds after release hides it
 * again. Points depend on coordinateRect, so they are rebuilt in both onSizeChanged and setData.
 */
package io.ixrizo.community.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.MarketFlashInfo;
import io.ixrizo.community.json.quote.PriceJson;
import io.ixrizo.community.widget.klineview.base.BaseChartView;
import io.ixrizo.community.widget.klineview.utils.DateUtils;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinMarketView extends BaseChartView {

    public Paint mIndicatePaint;
    public Paint mXLinePaint;
    public Paint mBlackPaint;
    public Paint mLineRectPaint;
    private Paint mPaint; // 画价格折线
    /**
     * Only when true does an empty data set show noDataText; when false, an empty chart still
     * draws the price labels from the current range.
     */
    private boolean isShowNoData; // 是否显示无数据提示

    private int colorCoordinates = ContextCompat.getColor(getContext(), R.color.CB_5);
    private int colorLine = ContextCompat.getColor(getContext(), R.color.CT_9);

    /**
     * Owned copy of the series; setData and the data constructor clear and refill it, so mPoints
     * and mData share the same indices.
     */
    protected List<PriceJson> mData = new ArrayList<>();
    /**
     * Plot area inset by the margins; it is empty until onSizeChanged, so any points computed
     * earlier are projected again there.
     */
    protected RectF coordinateRect = new RectF();
    /**
     * Entries whose index field equals a point index get a filled dot on that point in drawLine.
     */
    private List<MarketFlashInfo> flashInfoList = new ArrayList<>();

    // 测量数据
    private float marginTop ; // y坐标原点与view顶部的距离
    private float marginBottom = 0; // y坐标终点到view底部的距离(包括标示字大小)
    private float marginLeft;
    private float marginRight = 0;
    /**
     * Number of horizontal slices for time labels and grid lines; getPoints and onScroll both use
     * it as the spacing divisor for short series, so the two must agree for touches to hit the
     * right point.
     */
    private int ordinateNum = 7; // 默认7段
    /**
     * Number of vertical segments of the price range; only the top and bottom boundaries get a
     * label.
     */
    private int horizontalNum = 2; // 默认两条
    private float minValue; // 最小值
    private float maxValue = 0.0f; // 最大值
    // 坐标点集合
    protected Point[] mPoints;
    protected boolean isShowIndicateLine = false;
    /**
     * Index into mPoints and mData of the point under the finger.
     */
    protected int indicateNum = 0;
    protected OnClickSurfaceListener mOnClickSurfaceListener;
    private Paint innerCirclePaint;
    private Paint abroadCirclePaint;
    /**
     * Number of points revealed so far by the animation; drawLine joins and marks only indices
     * below it.
     */
    private int curValue;
    private ValueAnimator animator;
    private String unit = "¥"; // 人民币符号
    private String timeType = "MM-dd";
    private String noDataText = "No data.";
    private long duration = 500; //动画时间
    private MyAnimatorUpdateListener myAnimatorUpdateListener = new MyAnimatorUpdateListener();

    public CoinMarketView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    /**
     * Computes the price range now and shows the whole line at once by setting curValue to the
     * full size; the pixel points are built later in onSizeChanged.
     */
    public CoinMarketView(Context context, List<PriceJson> data) {
        super(context);
        this.mData.clear();
        this.mData.addAll(data);
        initMaxAndMin();
        initView(null);
        curValue = mData.size();
    }

    /**
     * Posted 2000 ms after a touch ends; clears the indicator, tells the listener and redraws.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            indicateNum = 0;
            isShowIndicateLine = false;
            if (mOnClickSurfaceListener != null){
                mOnClickSurfaceListener.hideIndicate();
            }
            invalidate();
        }
    };

    public int getSize() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Reads the styleable attributes by position: index 0 is the bottom margin (30dp if absent)
     * and index 1 the no-data text, kept only when not empty.
     */
    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CoinMarketView);
            marginBottom = mTypedArray.getDimensionPixelSize(0, (int) dip2px(30));
            String noDataText = mTypedArray.getString(1);
            if (!TextUtils.isEmpty(noDataText)){
                this.noDataText = noDataText;
            }
            mTypedArray.recycle();
        } else {
            marginBottom = dip2px(30);
        }

        marginTop = dip2px(16);
        marginLeft = dip2px(0);
        marginRight = dip2px(0);

        initXLine();
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasHeight = h;
        canvasWidth = w;
        // The gradient paint is rebuilt because its shader spans the rect's vertical extent, and
        // getPoints projects the prices onto the new size.
        coordinateRect = new RectF(marginLeft, marginTop, canvasWidth - marginRight, canvasHeight - marginBottom);
        mLineRectPaint = new Paint();
        LinearGradient lg = new LinearGradient(0, coordinateRect.bottom, 0, coordinateRect.top,
                0x4ea3ff, 0x264ea3ff, Shader.TileMode.CLAMP);
        mLineRectPaint.setStyle(Paint.Style.FILL);
        mLineRectPaint.setShader(lg);
        mLineRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        getPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mPoints stays null until getPoints first runs, so nothing is drawn before that.
        if (mData.size() == 0 && isShowNoData) {
            // 无数据
            setText(noDataText, coordinateRect.centerX(), coordinateRect.centerY(), canvas, Paint.Align.CENTER,
                    textDefaultColor, 18);
        } else if (mPoints != null) {
            drawAllXLine(canvas);
            drawAllYLine(canvas);
            drawLine(canvas);
        }
    }

    /**
     * Draws only the two price labels at i == 0 and i == horizontalNum. Example: max 120, min 80,
     * horizontalNum 2 gives a step of 20, so the top label reads 120 and is shifted 11dp down into
     * the plot, the bottom reads 80 and sits 2dp above the bottom edge.
     */
    private void drawAllXLine(Canvas canvas) {
        float cutoffHeight = coordinateRect.height() / horizontalNum; // 每段高度
        float averageValue = (maxValue - minValue) / horizontalNum; // 每段高度对应的数值
        for (int i = 0; i < horizontalNum + 1; i++) {
            float y = coordinateRect.top + i * cutoffHeight;

            if (i == 0) {
                setText(unit + NumberUtils.getMarketMoney(maxValue - i * averageValue),
                        coordinateRect.left + dip2px(4), y + dip2px(11), canvas, Paint.Align.LEFT, textDefaultColor,
                        textSize);
            } else if (i == horizontalNum) {
                setText(unit + NumberUtils.getMarketMoney(maxValue - i * averageValue),
                        coordinateRect.left + dip2px(4), y - dip2px(2), canvas, Paint.Align.LEFT, textDefaultColor,
                        textSize);
            }
        }

    }

    /**
     * Places time labels right-aligned 3dp left of each grid x. With more points than ordinateNum,
     * label i takes the point at rint((size-1)*i/ordinateNum); with 50 points and 7 slices, i=1
     * picks 7 and i=7 picks 49. With fewer points, label i takes point i, matching the
     * width/ordinateNum spacing in getPoints.
     */
    private void drawAllYLine(Canvas canvas) {
        float cutoffwidth = coordinateRect.width() / ordinateNum;
        float heightText = DrawTextUtils.getTextHeight("1", sp2px(textSize));
        // Puts the text baseline so the label sits centered within the bottom margin.
        float y = coordinateRect.bottom + (marginBottom + heightText) / 2;
        for (int i = 1; i < (mData.size() <= ordinateNum ? mData.size() : ordinateNum+1); i++) {
            String text;
            if (mData.size() > ordinateNum){
                int num = (int)Math.rint((mData.size() - 1)*1.0f*i/ordinateNum);
                if (num >= mData.size()){
                    num = mData.size() - 1;
                }
                // time is in seconds and is scaled to milliseconds for formatting.
                text = DateUtils.getMinutes(mData.get(num).time * 1000L, timeType);
            }else {
                text = DateUtils.getMinutes(mData.get(i).time * 1000L, timeType);
            }
            float x = coordinateRect.left + i * cutoffwidth;
            setText(text, x - dip2px(3), y,
                    canvas, Paint.Align.RIGHT, textDefaultColor, textSize);
            // The last slice is the right edge of the plot, so it gets no grid line.
            if (i != ordinateNum){
                canvas.drawLine(x, coordinateRect.top, x, coordinateRect.bottom, mXLinePaint);
            }
        }
    }

    /**
     * path is the price line; pathRect starts on the bottom edge under the first point, follows
     * the line and drops back to the bottom under the last revealed point, giving the filled area.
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
        for (int i = 1; i < curValue; i++) {
            Point mPoint = mPoints[i];
            path.lineTo(mPoint.x, mPoint.y);
            // 画路径图
            pathRect.lineTo(mPoint.x, mPoint.y);
            if (i == curValue - 1) {
                // 最后一点往数轴上画
                pathRect.lineTo(mPoint.x, coordinateRect.bottom);
            }
        }
        // For each revealed point after the first, finds the first flash entry with that index and
        // draws a small dot. After release (isUp true), if the indicated point's time lies
        // strictly inside a flash entry's start and end times, the indicator moves to that flash
        // point; while the finger is down, the dot is highlighted only when the finger is exactly
        // on it.
        boolean isShowAbroad = false;
        for (int i = 1; i < curValue; i++) {
            Point mPoint = mPoints[i];
            int index = -1;
            for (int k = 0; k < flashInfoList.size(); k++) {
                if (flashInfoList.get(k).index == i) {
                    index = k;
                    break;
                }
            }
            if (index != -1) {
                canvas.drawCircle(mPoint.x, mPoint.y, dip2px(2.2f), abroadCirclePaint);
                if (isShowIndicateLine && indicateNum >= 0 && indicateNum < curValue) {
                    if (isUp) {
                        if (mData.get(indicateNum).time > flashInfoList.get(index).startTime
                                && mData.get(indicateNum).time < flashInfoList.get(index).endTime) {
                            isShowAbroad = true;
                            indicateNum = i;
                        }
                    }else {
                        if (i == indicateNum){
                            isShowAbroad = true;
                        }
                    }
                }
            }
        }
        canvas.drawPath(path, mPaint);
        canvas.drawPath(pathRect, mLineRectPaint);
        // The indicator line runs from the view's top to the plot bottom, with a filled disc and a
        // ring of 3.5dp; the listener is called on every redraw while the indicator is shown.
        if (isShowIndicateLine && indicateNum >= 0 && indicateNum < curValue) {
            Point mPoint = mPoints[indicateNum];
            // 点击到了
            canvas.drawLine(mPoint.x, 0, mPoint.x, coordinateRect.bottom, mIndicatePaint);
            canvas.drawCircle(mPoint.x, mPoint.y, dip2px(3.5f), mBlackPaint);
            canvas.drawCircle(mPoint.x, mPoint.y, dip2px(3.5f), innerCirclePaint);
            if (isShowAbroad) {
                canvas.drawCircle(mPoint.x, mPoint.y, dip2px(2f), abroadCirclePaint);
            }
            // 回调
            if (mOnClickSurfaceListener != null) {
                mOnClickSurfaceListener.showIndicate(mData.get(indicateNum));
            }
        }
    }

    /**
     * With more points than ordinateNum, spacing is width/(n-1) so the first point touches the
     * left edge and the last the right. Otherwise spacing is width/ordinateNum, so 4 points on a
     * 700px plot with 7 slices sit 100px apart and cover only the left 300px.
     */
    private void getPoints() {
        mPoints = new Point[mData.size()];
        float cutoffwidth;
        if (mData.size() > ordinateNum){
            cutoffwidth = coordinateRect.width() / (mData.size() - 1);
        }else {
            cutoffwidth = coordinateRect.width() / ordinateNum;
        }
        for (int i = 0; i < mData.size(); i++) {
            int ph = (int) Math.rint(getCutoffKLY(mData.get(i).price));
            mPoints[i] = new Point((int) Math.rint(coordinateRect.left + i * cutoffwidth), ph);
        }
    }

    /**
     * An empty list keeps the previous range. A flat series is widened: all prices 50 give max 55
     * and min 45; all zeros give max 1 and min 0, so getCutoffKLY never divides by zero.
     */
    private void initMaxAndMin() {
        if (mData.size() > 0) {
            maxValue = mData.get(0).price;
            minValue = mData.get(0).price;
            for (int i = 0; i < mData.size(); i++) {
                maxValue = maxValue > mData.get(i).price ? maxValue : mData.get(i).price;
                minValue = minValue < mData.get(i).price ? minValue : mData.get(i).price;
            }
        }
        if (maxValue == minValue){
            maxValue *= 1.1f;
            minValue *= 0.9f;
            if (maxValue == 0){
                maxValue = 1;
            }
        }
    }

    /**
     * Cancels any running animation and resets curValue to 0, so the new series is drawn from its
     * first point as the animator advances.
     */
    public void setData(List<PriceJson> data) {
        if (animator != null) animator.cancel();
        curValue = 0;
        this.mData.clear();
        if (data != null) {
            this.mData.addAll(data);
        }
        initMaxAndMin();
        getPoints();
        if (mData.size() > 0) {
            startAnimator();
        } else {
            invalidate();
        }
    }

    /**
     * Copies the list and redraws; a null list just clears the markers.
     */
    public void setFlashList(List<MarketFlashInfo> list){
        flashInfoList.clear();
        if (list != null) {
            flashInfoList.addAll(list);
        }
        invalidate();
    }

    /**
     * Takes effect the next time points are built, in setData or onSizeChanged.
     */
    public void setOrdinateNum(int ordinateNum){
        this.ordinateNum = ordinateNum;
    }

    public void setShowNoData(boolean showNoData) {
        isShowNoData = showNoData;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Maps minValue to the bottom edge and maxValue to the top, clamped inside the rect. Example:
     * top 16, bottom 216, min 80, max 120, price 110 gives 216 - 200*30/40 = 66.
     */
    private float getCutoffKLY(float price) {
        float priceY = coordinateRect.bottom -  coordinateRect.height() * (price - minValue) / (maxValue - minValue);
        if (priceY < coordinateRect.top) {
            priceY = coordinateRect.top;
        }
        if (priceY > coordinateRect.bottom) {
            priceY = coordinateRect.bottom;
        }
        return priceY;
    }

    public void setUnit(String unit){
        this.unit = unit;
    }

    public void setTimeType(String type){
        timeType = type;
    }

    /**
     * Cancels the pending hide and notifies the listener only if the indicator was visible; there
     * is no invalidate, so the change shows at the next redraw.
     */
    public void  stop(){
        removeCallbacks(runnable);
        if (isShowIndicateLine && mOnClickSurfaceListener != null){
            mOnClickSurfaceListener.hideIndicate();
        }
        isShowIndicateLine = false;
    }

    private void initXLine() {
        if (mXLinePaint == null){
            mXLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mXLinePaint.setColor(colorCoordinates);
            mXLinePaint.setStrokeWidth(dip2px(0.5f));
            mXLinePaint.setStyle(Paint.Style.STROKE);
        }
    }

    private void initPaints() {
        if (mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(dip2px(0.5f));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);
            mPaint.setColor(colorLine);
        }
        if (mIndicatePaint == null){
            mIndicatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mIndicatePaint.setStrokeWidth(dip2px(0.5f));
            mIndicatePaint.setStyle(Paint.Style.STROKE);
            mIndicatePaint.setColor(colorLine);
        }
        if (mBlackPaint == null){
            mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBlackPaint.setStrokeWidth(dip2px(1f));
            mBlackPaint.setStyle(Paint.Style.FILL);
            mBlackPaint.setColor(ContextCompat.getColor(getContext(), R.color.CT_1));
        }
        if (innerCirclePaint == null){
            innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerCirclePaint.setStrokeWidth(dip2px(1f));
            innerCirclePaint.setStyle(Paint.Style.STROKE);
            innerCirclePaint.setColor(colorLine);
        }
        if (abroadCirclePaint == null){
            abroadCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            abroadCirclePaint.setStrokeWidth(dip2px(0.5f));
            abroadCirclePaint.setStyle(Paint.Style.FILL);
            abroadCirclePaint.setColor(colorLine);
        }
        if (mLineRectPaint == null) {
            mLineRectPaint = new Paint();
            mLineRectPaint.setStyle(Paint.Style.FILL);
            LinearGradient lg = new LinearGradient(0, coordinateRect.bottom, 0, coordinateRect.top,
                    0x4ea3ff, 0x264ea3ff, Shader.TileMode.CLAMP);

            mLineRectPaint.setStyle(Paint.Style.FILL);
            mLineRectPaint.setShader(lg);
            mLineRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * False while a finger is down; drawLine reads it to decide whether to move the indicator onto
     * a flash point.
     */
    private boolean isUp = true;

    /**
     * Always returns true, so this view takes the whole gesture. DOWN cancels a pending hide, MOVE
     * asks the parent not to intercept so a scrolling container does not take the drag, and UP or
     * CANCEL redraws with isUp true and schedules the hide.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                removeCallbacks(runnable);
                onScroll(event);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                onScroll(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isUp = true;
                invalidate();
                postDelayed(runnable, 2000);
                break;
        }
        return true;
    }

    /**
     * Inverts the spacing used in getPoints. Example: 50 points on a 490px plot give 10px spacing,
     * so x = 123 rounds to index 12; indices outside the points or touches beyond the view are
     * ignored.
     */
    private void onScroll(MotionEvent e) {
        isShowIndicateLine = true;
        float x = e.getX();
        float cutoffwidth = mPoints.length > ordinateNum ? coordinateRect.width() / (mPoints.length - 1)
                : coordinateRect.width() / ordinateNum;
        int num = (int) Math.rint((x - coordinateRect.left) / cutoffwidth);
        if (num >= 0 && num < mPoints.length && x < canvasWidth && e.getY() < canvasHeight) {
            indicateNum = num;
            invalidate();
        }
    }

    public void setOnClickSurfaceListener(OnClickSurfaceListener l) {
        this.mOnClickSurfaceListener = l;
    }

    /**
     * Stops the animator and pending hide so neither calls back after detach; clearing animator
     * makes startAnimator build a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (animator != null){
            animator.cancel();
            animator = null;
        }
        removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    private class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            // Clamps the animated value to the current data size.
            if (curValue <= mData.size()) {
                curValue = (int) animation.getAnimatedValue();
                if (curValue > mData.size()) {
                    curValue = mData.size();
                }
                invalidate();
            }
        }
    }

    /**
     * The first call builds the animator and starts it through post on the UI thread; later calls
     * reuse it with the new point count and duration.
     */
    private void startAnimator() {
        if (duration <= 0){
            curValue = mData.size();
            invalidate();
        }
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setIntValues(0, mData.size());
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(myAnimatorUpdateListener);
            post(new Runnable() {
                @Override
                public void run() {
                    if (animator != null) {
                        animator.start();
                    }
                }
            });
        } else {
            animator.setIntValues(0, mData.size());
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * showIndicate receives the point under the indicator on each redraw while it is shown;
     * hideIndicate comes from the delayed runnable or stop.
     */
    public interface OnClickSurfaceListener{
        void showIndicate(PriceJson priceJson);
        void hideIndicate();
    }
}
