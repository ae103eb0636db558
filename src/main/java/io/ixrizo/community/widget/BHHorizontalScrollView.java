/*
 * A horizontal scroller that reports scroll changes and single taps to its own listeners. Taps go
 * through a GestureDetector fed from onTouchEvent. A tap counts only while isClick, set on each
 * ACTION_DOWN, is still true. When content is already at an edge and the finger drags further past
 * it, the move is consumed here and the parent is told not to intercept. That drag also cancels
 * the pending click.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

/**
 * 滚动监听和点击监听，点击，滚动监听互斥
 */
public class BHHorizontalScrollView extends HorizontalScrollView {
    private GestureDetector mGestureDetector;
    private View.OnClickListener mOnClickListener;
    private OnScrollChanged mOnScrollChanged;
    private float mStartX;
    private float mStartY;
    /**
     * Reset to true on each ACTION_DOWN and cleared when a drag is consumed at an edge.
     */
    private boolean isClick;

    public BHHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public BHHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BHHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The click listener runs only when a tap-up comes in and the gesture has not been
                // marked as an edge drag.
                if(mOnClickListener != null && isClick){
                    mOnClickListener.onClick(BHHorizontalScrollView.this);
                }
                return super.onSingleTapUp(e);
            }
        });
    }

    public void setBHOnClickListener(View.OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass is updated before the listener is told, so the listener sees the new
        // position.
        super.onScrollChanged(l, t, oldl, oldt);
        if(mOnScrollChanged != null){
            mOnScrollChanged.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * 监听滚动活动
     * @param onScrollChanged
     */
    public void setOnBHScrollChangeListener(OnScrollChanged onScrollChanged){
        mOnScrollChanged = onScrollChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Records where the gesture starts, so later moves can be measured from it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            mStartX = ev.getX();
            mStartY = ev.getY();
            isClick = true;
        }
        if(ev.getAction() == MotionEvent.ACTION_MOVE){
            float endX = ev.getX();
            float diff = endX - mStartX;
            // At the left edge, a rightward drag is consumed. For example, a finger moving from x
            // 100 to x 130 gives a diff of 30.
            if(!canScrollHorizontally(-1) && diff > 0){
                ViewParent parent = getParent();
                if(parent != null ){
                    parent.requestDisallowInterceptTouchEvent(true);
                    isClick = false;
                    // Returning here skips both the gesture detector and the superclass for this
                    // move.
                    return true;
                }
            }
            // At the right edge, a leftward drag, with a negative diff, is handled the same way.
            if(!canScrollHorizontally(1) && diff < 0){
                ViewParent parent = getParent();
                if(parent != null ){
                    parent.requestDisallowInterceptTouchEvent(true);
                    isClick = false;
                    return true;
                }
            }
        }

        if(mGestureDetector != null) {
            // Every event that is not consumed at an edge reaches the detector, which then reports
            // the single-tap-up that runs the click listener.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollChanged{
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
