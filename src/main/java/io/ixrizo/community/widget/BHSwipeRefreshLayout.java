/*
 * Swipe-to-refresh container using brand spinner colors that is enabled only while the content
 * above it is scrolled to the top. A bound AppBarLayout's offset reports the top state, and
 * setRefreshing re-applies it after each change. While refreshing, leaving the top does not
 * disable the layout, so the running spinner is kept. Mostly horizontal moves are left to child
 * views.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.ixrizo.community.R;

public class BHSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Starts true, so pulling works before any AppBarLayout reports an offset.
     */
    private boolean isScrollTop = true;
    private boolean isIntercept;

    private float mStartX;
    private float mStartY;

    public BHSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public BHSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setProgressBackgroundColorSchemeResource(R.color.CB);
        setColorSchemeResources(R.color.CM);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                // Each new gesture resets the decision made during the previous gesture's moves.
                isIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                float disX = curX - mStartX;
                float disY = curY - mStartY;
                // The horizontal distance is compared with the signed vertical distance, so any
                // upward move also yields. For example, dx=30 and dy=10 yields. Once set, the flag
                // stays for the rest of the gesture.
                if (Math.abs(disX) > disY || isIntercept) {
                    isIntercept = true;
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // After a refresh ends off the top, this disables the layout that setScrollTop
        // deliberately left enabled.
        setEnabled(isScrollTop);
    }

    public void setScrollTop(boolean scrollTop) {
        isScrollTop = scrollTop;
        // Off the top, the layout is disabled only if no refresh is running. A running refresh is
        // handled later by setRefreshing.
        if (isScrollTop)
            setEnabled(true);
        else if (!isRefreshing())
            setEnabled(false);
    }

    public void bindAppBarLayout(AppBarLayout appBarLayout){
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the app bar is fully expanded, which counts as scrolled to
                // the top.
                setScrollTop(i == 0);
            }
        });
    }

    public void finishRefresh() {
        // Stops the spinner 500 ms later rather than immediately.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        },500);
    }
}
