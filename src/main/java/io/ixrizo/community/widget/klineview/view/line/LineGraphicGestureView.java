/*
 * Adds touch handling to LineGraphicView so that a touched or dragged-over data point is marked.
 * onScroll turns the finger's x into the nearest index of the first point series, stores it in
 * indicateNum, shows the indicator and redraws. dispatchTouchEvent records the down position and
 * decides on each move whether this view keeps the gesture or hands it to the parent. On lift it
 * hides a shown indicator; other events go to a GestureDetector, whose listener shows the
 * indicator on a long press and single tap and hides it on taps.
 */
package io.ixrizo.community.widget.klineview.view.line;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LineGraphicGestureView extends LineGraphicView {

    public LineGraphicGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/* ========================= 滑动触摸屏幕要显示出点击的点所在位置的点的数据值
     * Start =========================*/
    protected GestureDetector mGestureDetector = new GestureDetector(mContext,
            new GestureListener());

    /**
     * 当前所在位置
     */
    private float mDownPosX = 0, mDownPosY = 0;

    /**
     * Returning true for events that reach the end keeps this view receiving the rest of the
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean consumed = false;
        float moveX = ev.getX();
        float moveY = ev.getY();
        float x1, y1;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = moveX;
                mDownPosY = moveY;
                break;
            case MotionEvent.ACTION_MOVE:
                x1 = Math.abs(moveX - mDownPosX);
                y1 = Math.abs(moveY - mDownPosY);
                // A mostly horizontal move, or any move while the indicator is shown (for example
                // after a long press), keeps the gesture here and moves the indicator with the
                // finger. A mostly vertical move lets the parent intercept and returns false
                // without passing the event to the detector.
                if (x1 > y1 || isShowIndicateLine) {
                    // 表示需要滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                    onScroll(ev);
                } else {// 否则交给父控件滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return consumed;
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger hides the indicator. The detector gets a cancel instead of this
                // up event, so it does not also count as a tap and drops any pending long press.
                if (isShowIndicateLine) {
                    isShowIndicateLine = false;
                    invalidate();
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mGestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                    return consumed;
                }
                break;
        }
        // Down events and kept moves reach the detector so it can time taps and long presses.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * 算出哪个点对应的数据值
     * <p>
     * 当前x轴位置
     */
    private void onScroll(MotionEvent e) {
        float x = e.getX();
        if (mPointsList.size() > 0) {
            // Only the first series decides the index. With a single point the division gives an
            // infinite or undefined step, and every x maps to index 0.
            Point[] mPoints = mPointsList.get(0);
            float cutoffwidth = coordinateRect.width()
                    / (mPoints.length - 1);
            // Picks the nearest point. With width 300 and 4 points the step is 100, so x = left +
            // 160 gives rint(1.6) = 2. Indexes outside the points are ignored.
            int num = (int) Math.rint((x - coordinateRect.left) / cutoffwidth);
            if (num >= 0 && num < mPoints.length) {
                isShowIndicateLine = true;
                indicateNum = num;
                invalidate();
            }
        }

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // Setting the flag first lets later moves in any direction keep following the finger,
            // through the check in dispatchTouchEvent.
            isShowIndicateLine = true;
            LineGraphicGestureView.this.onScroll(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap marks the tapped point, or hides the indicator if it is
            // already shown.
            if (isShowIndicateLine) {
                isShowIndicateLine = false;
                invalidate();
            } else {
                LineGraphicGestureView.this.onScroll(e);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isShowIndicateLine) {
                isShowIndicateLine = false;
                invalidate();
            }
            return super.onSingleTapUp(e);
        }

    }

}
