/*
 * Horizontal scroll view that lets go of gestures that turn out more vertical than horizontal, so
 * an enclosing vertical scroller can take them. The down position is stored, and each move is
 * measured from it rather than from the previous move.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class ConflictHorizontalScrollView extends BHHorizontalScrollView {

    private float mDownPosX = 0;
    private float mDownPosY = 0;

    public ConflictHorizontalScrollView(Context context) {
        super(context);
    }

    public ConflictHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConflictHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = x;
                mDownPosY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = Math.abs(x - mDownPosX);
                final float deltaY = Math.abs(y - mDownPosY);
                // 这里拦截的判断依据是左右滑动
                if (deltaX < deltaY) {
                    ViewParent parent = this.getParent();
                    if (parent != null) {
                        // Allow the parent to intercept touch.
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
