/*
 * Adds touch handling to the K-line chart view. dispatchTouchEvent sends each event either to
 * two-finger pinch handling (when isScreen is true) or to single-pointer handling, which feeds a
 * VelocityTracker and a GestureDetectorCompat. The gesture listener turns taps, long presses,
 * drags and double taps into showing the indicator line, panning via offsetWidth, or changing
 * candle width via setkLWidth. Flings run on an OverScroller whose positions are read in
 * computeScroll and applied through the same onScrollTo path as drags. The paths share flags such
 * as isShowIndicateLine, isLockIndicateLine and nLenStart, and initBaseKline must run before any
 * event arrives because it creates the detector and scroller.
 */
package io.ixrizo.community.widget.klineview.view.kview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import io.ixrizo.community.widget.klineview.imp.ChartObserver;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *
 *      业务手势滑动相关
 *
 * </pre>
 */
public abstract class KLineGestureScollView extends BaseKlineDrawView {


    protected GestureDetectorCompat mGestureDetector;
    VelocityTracker mVelocityTracker;
    private OverScroller mScroller;

    private int mMaximumVelocity;
    private int mMinimumVelocity;
    /**
     * Pointer id recorded on ACTION_DOWN and used to read the vertical velocity on ACTION_UP; it
     * is reset to INVALID_POINTER after the fling check.
     */
    private int mActivePointerId = INVALID_POINTER; //多点触摸
    /**
     * Horizontal distance between the two pointers at the last pinch sample; 0 means no pinch is
     * in progress, and every single-pointer event resets it to 0.
     */
    private double nLenStart = 0; //2个手指放到点间的距离
    private float x1;   //2个手指的坐标
    private float x2;
    private float mDownPosX = 0.0F; //按下时的坐标
    private float mDownPosY = 0.0F;
    private static final int INVALID_POINTER = -1;
    /**
     * Set when the finger lifts while a long-press indicator is locked, so later MOVE events stop
     * dragging the line until the next long press clears it.
     */
    private boolean isLockIndicateLineUp;

    public KLineGestureScollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KLineGestureScollView(Context context) {
        this(context, null);
    }

    public KLineGestureScollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initBaseKline(AttributeSet attrs) {
        // The listener holds this view only through a weak reference.
        mGestureDetector = new GestureDetectorCompat(mContext, new GestureListener(this));
        mScroller = new OverScroller(mContext);
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        // Density-scaled thresholds in pixels per second: the minimum gates a fling, and the
        // maximum caps the computed velocity.
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        super.initBaseKline(attrs);
    }

    /**
     * 拦截事件
     * @param event event
     * @return 是否消费事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // isScreen picks the path: pinch zoom plus single-pointer handling, or single-pointer
        // handling only.
        if (!isScreen) {
            return notSupportsGestures(event);
        } else {
            return supportsGestures(event);
        }
    }

    /**
     * 横屏的时候
     *
     * @param event event
     * @return true
     */
    private boolean supportsGestures(MotionEvent event) {
        float xNews1; // 新的坐标
        float xNews2;
        if (event.getPointerCount() == 2) {
            // Keeps the parent from stealing the pinch, and the indicator line is hidden while
            // zooming.
            getParent().requestDisallowInterceptTouchEvent(true);
            closeIndicateLine();
            xNews1 = event.getX(0);
            xNews2 = event.getX(1);
            // 计算两点之间的距离
            float xlen = Math.abs(xNews1 - xNews2);
            float nLenEnd = xlen;
            // The first two-finger sample only stores a baseline and does not resize.
            if (nLenStart == 0) { // 新开始
                nLenStart = nLenEnd;
                x1 = xNews1;
                x2 = xNews2;
            } else {
                // Resizes only when one finger is still on X or the fingers moved in opposite X
                // directions (ratio of displacements <= 0); e.g. x1 100→90 and x2 300→310 gives 10
                // / -10 = -1. The equality checks short-circuit, so a zero divisor is never
                // reached.
                if (x1 == xNews1 || x2 == xNews2 || (x1 - xNews1) / (x2 - xNews2) <= 0) {
                    // 总伸缩动作和上次保存的dis不一致，进行对应伸缩
                    // 计算比例
                    float ratio = dip2px(80);
                    float kLWidthNews;
                    if (nLenEnd - nLenStart > 0) {
                        kLWidthNews = (float)(kLWidth * (ratio + nLenEnd -
                                nLenStart) / ratio); // 放大kLWidth
                    } else {
                        kLWidthNews = (float)(kLWidth / (1 - (nLenEnd -
                                nLenStart) / ratio)); // 缩小kLWidth
                    }
                    // Clamps the new width into [minKLwidth, maxKLwidth].
                    if (kLWidthNews > maxKLwidth) {
                        kLWidthNews = maxKLwidth;
                    }
                    if (kLWidthNews < minKLwidth) {
                        kLWidthNews = minKLwidth;
                    }
                    setkLWidth(kLWidthNews, false);
                    // Moving the baseline makes each MOVE apply only the change since the previous
                    // sample.
                    nLenStart = nLenEnd;
                    x1 = xNews1;
                    x2 = xNews2;
                } else {
                    // Fingers moving the same way only refresh the baseline without resizing.
                    nLenStart = nLenEnd;
                    x1 = xNews1;
                    x2 = xNews2;
                }
            }
        } else {
            // Any pointer count other than two goes to the single-pointer path, which also zeroes
            // nLenStart so the next pinch starts fresh.
            notSupportsGestures(event);
        }
        return true;
    }

    /**
     * 竖屏的时候
     *
     * @param event event
     * @return 是否继续往下分发
     */
    private boolean notSupportsGestures(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        nLenStart = 0;
        // Velocity is tracked only when no locked long-press indicator is active.
        if (!isLockIndicateLine) {
            getVelocityTracker();//初始化一个速度追踪器
            mVelocityTracker.addMovement(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = x;
                mDownPosY = y;
                // A new touch stops a running fling.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mActivePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(x - mDownPosX);
                float deltaY = Math.abs(y - mDownPosY);
                // 当前滑动的距离大于Y轴上移动的距离,或者正在显示指示线时,自己处理事件
                if (deltaX > deltaY || isShowIndicateLine) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A locked indicator follows the finger only until the finger has been lifted
                    // once.
                    if (isLockIndicateLine && !isLockIndicateLineUp) {
                        onScroll(event);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isLockIndicateLine) {
                    // Velocity in pixels per second, capped at mMaximumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // The gate compares the active pointer's vertical velocity with
                    // mMinimumVelocity, while the fling below also needs horizontal speed above
                    // 1500.
                    int initialVelocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        int currScrollX = offsetWidth;
                        int currScrollY = getScrollY();
                        int iniVelX = (int) mVelocityTracker.getXVelocity();
                        if (Math.abs(iniVelX) > 1500) {
                            // The X velocity is negated so a leftward swipe raises offsetWidth; X
                            // is bounded to 0..offsetWidthMax and Y gets no velocity.
                            mScroller.fling(currScrollX, currScrollY, -iniVelX, 0, 0, offsetWidthMax, -2000, 2000);
                            invalidate();
                        }
                    }
                    mActivePointerId = INVALID_POINTER;
                    recycleVelocityTracker();
                    closeWindow();
                } else {
                    // In locked mode the tracker is kept and only the lift is recorded.
                    isLockIndicateLineUp = true;
                }
                break;
            default:
                break;
        }
        // Every event that was not handed to the parent reaches the detector, which drives the
        // listener below.
        this.mGestureDetector.onTouchEvent(event);
        return  true;
    }

    /**
     * 移动指定的距离
     *
     * @param distanceX x
     */
    private void onScrollTo(float distanceX) {
        // Negative distanceX means the finger moved right (detector distance is previous minus
        // current); e.g. offsetWidth 20 and distanceX -50 clamp to 0.
        if (distanceX < 0) {  //view 右移 ，数据左移
            if (offsetWidth > 0) {
                offsetWidth = (int) (offsetWidth + distanceX);
                if (offsetWidth < 0) {
                    offsetWidth = 0;
                }
                setOffsetWidth(offsetWidth);
            }
            // Near the left edge (under 30dp), with more data than fits, loading enabled and no
            // load pending, finishLoadmore is cleared so onDownload fires once until it is set
            // again.
            if (mDatas.size() > horizontalNum && offsetWidth < dip2px(30) && isEnableLoadMore && finishLoadmore) {
                //移动距离小于30的时候加载更多数据
                finishLoadmore = false;
                onDownload();
            }
        } else { //view 左移 ，数据右移
            // Positive distances raise offsetWidth up to offsetWidthMax; e.g. max 500, offset 480,
            // distance 40 gives 500.
            if (offsetWidth < offsetWidthMax) {
                if (offsetWidth + distanceX < offsetWidthMax) {
                    offsetWidth = Math.round(offsetWidth + distanceX);
                } else {
                    offsetWidth = offsetWidthMax;
                }
                if (offsetWidth > offsetWidthMax) {
                    offsetWidth = offsetWidthMax;
                }
                setOffsetWidth(Math.round(offsetWidth));
            }
        }
    }

    /**
     * 滑动的时候移动指示线的位置
     *
     * @param e e
     */
    private void onScroll(MotionEvent e) {
        if (isShowIndicateLine) {
            float x = e.getX();
            float y = e.getY();
            // The line moves only while x is right of topRect.left and at most half a candle past
            // the last candle's screen position (lastX - offsetWidth); otherwise the previous
            // position stays.
            if (x >= topRect.left) {
                if (x <= lastX + kLWidth / 2F - offsetWidth) {
                    scollX = x;
                    scollY = y;
                    invalidate();
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The scroller's absolute X becomes a delta from offsetWidth, so flings get the same
            // clamping and load-more trigger as drags.
            onScrollTo(mScroller.getCurrX() - offsetWidth);
            if (mScroller.getCurrX() == getScrollX() && mScroller.getCurrY() == getScrollY()) {
                postInvalidate();
            }
        }
        super.computeScroll();
    }

    /**
     * Lazily obtains a tracker; recycleVelocityTracker nulls it so the next gesture obtains a
     * fresh one.
     */
    private VelocityTracker getVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        return mVelocityTracker;
    }

    /**
     * 在需要的时候移除以及清除VelocityTracker
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * GestureDetector.SimpleOnGestureListener
     * <p> 双击的时候进行缩放
     */
    private static class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Weak reference so the detector does not keep the view alive.
         */
        WeakReference<KLineGestureScollView> mReference;

        GestureListener(KLineGestureScollView gestureView) {
            this.mReference = new WeakReference<>(gestureView);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (e != null) {
                KLineGestureScollView gestureView = mReference.get();
                if (gestureView != null) {
                    // Acts only inside topRect's horizontal bounds and vertically within topRect
                    // or bottomRect, yet returns true for any double tap while the view exists.
                    if (e.getX() > gestureView.topRect.left && e.getX() < gestureView.topRect.right &&
                            (e.getY() > gestureView.topRect.top && e.getY() < gestureView.topRect.bottom ||
                                    e.getY() > gestureView.bottomRect.top && e.getY() < gestureView.bottomRect.bottom)) {
                        float kLWidthNews;
                        // Toggles zoom: at or above the maximum it restores kLWidthOld, otherwise
                        // it grows 1.5x clamped to the maximum; e.g. 10 with max 12 gives 12, and
                        // the next double tap restores kLWidthOld.
                        if (gestureView.kLWidth >= gestureView.maxKLwidth) {
                            kLWidthNews = gestureView.kLWidthOld;
                        } else {
                            kLWidthNews = gestureView.kLWidth * 1.5f;
                        }

                        if (kLWidthNews > gestureView.maxKLwidth) {
                            kLWidthNews = gestureView.maxKLwidth;
                        }
                        gestureView.setkLWidth(kLWidthNews, false);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            KLineGestureScollView gestureView = mReference.get();
            if (gestureView != null) {
                // Clears the lift flag so the new locked indicator can be dragged.
                gestureView.isLockIndicateLineUp = false;
                gestureView.showWindow(e, true);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            KLineGestureScollView gestureView = mReference.get();
            if (gestureView == null) {
                return false;
            } else {
                // With the indicator shown, a drag moves it if locked and hides it if not;
                // otherwise it pans, but only when ChartObserver.mDatas has more entries than
                // horizontalNum.
                if (gestureView.isShowIndicateLine) {
                    if (gestureView.isLockIndicateLine) {
                        gestureView.onScroll(e2);
                    } else {
                        gestureView.closeIndicateLine();
                    }
                } else {
                    if (ChartObserver.mDatas.size() <= gestureView.horizontalNum) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                    gestureView.onScrollTo(distanceX);
                }
                return true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            KLineGestureScollView gestureView = mReference.get();
            if (gestureView != null) {
                // A tap closes a locked indicator; otherwise the click listener, if set, goes
                // first, and the unlocked indicator is shown at the tap only when it returns false
                // or no listener is set.
                if (gestureView.isShowIndicateLine && gestureView.isLockIndicateLine) {
                    gestureView.closeIndicateLine();
                } else {
                    if (gestureView.mOnClickSurfaceListener != null) {
                        if (!gestureView.mOnClickSurfaceListener.onKLClick()) {
                            gestureView.showWindow(e, false);
                        }
                    }else {
                        gestureView.showWindow(e, false);
                    }
                }
                // closeWindow is called whenever the indicator is shown at this point.
                if (gestureView.isShowIndicateLine) {
                    gestureView.closeWindow();
                }
                return super.onSingleTapConfirmed(e);
            }
            return false;
        }
    }

    /**
     * 显示指示线
     * @param e e
     * @param isLock 是否支持长按拖动
     */
    private void showWindow(MotionEvent e, boolean isLock) {
        // Accepts points right of topRect.left up to half a candle past the last candle, and
        // inside either chart rect vertically.
        if (e.getX() > topRect.left && e.getX() < lastX - offsetWidth + kLWidth * 0.5f
                && ((e.getY() > topRect.top && e.getY() < topRect.bottom) ||
                (e.getY() > bottomRect.top && e.getY() < bottomRect.bottom))) {
            // Pending messages with what == 1 are removed before the line is shown.
            handler.removeMessages(1);
            isLockIndicateLine = isLock;
            isShowIndicateLine = true;
            // onScroll stores the touch point as the indicator position and redraws.
            onScroll(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running fling so computeScroll no longer moves offsetWidth after detach.
        if (!mScroller.isFinished()) {
            this.mScroller.abortAnimation();
        }

        super.onDetachedFromWindow();
    }
}
