package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import io.ixrizo.community.ui.base.BHRefreshLayout;

public class ConflictSwipeRefreshLayout extends BHRefreshLayout {

    private float mStartX;
    private float mStartY;
    private boolean isIntercept;

    public ConflictSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public ConflictSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartX = ev.getX();
            mStartY = ev.getY();
            // The intercept decision is reset for each new gesture.
            isIntercept = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float dx = x - mStartX;
            float y = ev.getY();
            float dy = y - mStartY;

            // dx is absolute but dy is signed, so any upward drag also goes to the children. For
            // example, dx=5 and dy=-20 gives 5 > -20. Once set, isIntercept sticks until the next
            // DOWN, so the rest of the gesture bypasses the refresh layout. Moves within the touch
            // slop decide nothing yet, so a pixel of jitter at the start of a pull does not set it.
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (isIntercept || (Math.abs(dx) > dy
                    && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop)) {
                isIntercept = true;
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
