/*
 * Frame layout for a media viewer that closes its activity on a vertical swipe. It watches every
 * touch that passes through it and records where a press began. On release, it calls onBackPressed
 * on the host activity if the finger moved vertically by more than the touch slop and
 * setOverScroll has enabled this behaviour.
 */
package io.ixrizo.community.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MediaBrowseLayout extends FrameLayout {

    private boolean isOverScroll;
    private float startY;
    private int mTouchSlop;

    public MediaBrowseLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public MediaBrowseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaBrowseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOverScroll(boolean isOverScroll) {
        this.isOverScroll = isOverScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance is compared, so a swipe up and a swipe down both count.
                if (Math.abs(ev.getY() - startY) > mTouchSlop) {
                    if (isOverScroll) {
                        // Requires the layout to be created with the Activity itself as its
                        // context, since that is what the cast expects.
                        final Activity activity = (Activity) getContext();
                        activity.onBackPressed();
                    }
                }
                break;
        }
        // Runs after any back press as well, so children still receive each event, including the
        // final up.
        return super.dispatchTouchEvent(ev);
    }
}
