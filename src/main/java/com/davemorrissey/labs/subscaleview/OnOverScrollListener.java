package com.davemorrissey.labs.subscaleview;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface OnOverScrollListener {
    /**
     * Called when the user has over scrolled this view.
     *  @param overScrolledToend        true 如果已完全滑动到底
     *                 false 否则
     */
    void onOverScroll(boolean overScrolledToend);
}
