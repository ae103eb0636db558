package com.jude.swipbackhelper;

import android.app.Activity;

/**
 * Stand-in for SwipeBackHelper 3.1.x (com.jude:swipebackhelper): one activity's swipe-back
 * settings and its SwipeBackLayout; swiping from the left edge finishes the activity.
 */
public class SwipeBackPage {

    final Activity mActivity;
    private final SwipeBackLayout mLayout;
    private boolean mRelateEnable = false;
    private boolean mPageTranslucent = true;
    private boolean mTranslucentNow = false;

    SwipeBackPage(Activity activity) {
        mActivity = activity;
        mLayout = new SwipeBackLayout(activity, this);
    }

    void onPostCreate() {
        mLayout.attachToActivity(mActivity);
    }

    void onDestroy() {
        mLayout.cancel();
    }

    /** Turns the swipe gesture on or off. */
    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mLayout.setEnableGesture(enable);
        return this;
    }

    /** Width of the left edge where a swipe may start, as a fraction of the page's width. */
    public SwipeBackPage setSwipeEdgePercent(float percent) {
        mLayout.setEdgePercent(percent);
        return this;
    }

    /** How readily a horizontal move counts as a swipe (1 = the system's touch slop). */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        mLayout.setSensitivity(sensitivity);
        return this;
    }

    /** Whether the page beneath slides along (from a third of its width) during a swipe. */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        mRelateEnable = enable;
        return this;
    }

    /** Whether the window is made translucent during a swipe, so the page beneath shows. */
    public SwipeBackPage setPageTranslucent(boolean translucent) {
        mPageTranslucent = translucent;
        return this;
    }

    // ---- told by the layout ----

    void onSwipeStart() {
        if (mPageTranslucent && !mTranslucentNow) {
            mTranslucentNow = SwipeUtils.convertActivityToTranslucent(mActivity);
        }
    }

    /** fraction: 0 = page in place, 1 = page fully moved out to the right. */
    void onSwipe(float fraction) {
        SwipeBackPage pre = mRelateEnable ? SwipeBackHelper.getPrePage(this) : null;
        if (pre != null) {
            pre.mLayout.setRelateOffset(-pre.mLayout.getWidth() / 3f * (1f - fraction));
        }
    }

    void onSwipeCancel() {
        resetPrePage();
        if (mTranslucentNow && SwipeUtils.convertFromTranslucent(mActivity)) {
            mTranslucentNow = false;
        }
    }

    void onSwipeFinish() {
        resetPrePage();
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
    }

    private void resetPrePage() {
        SwipeBackPage pre = SwipeBackHelper.getPrePage(this);
        if (pre != null) {
            pre.mLayout.setRelateOffset(0);
        }
    }
}
