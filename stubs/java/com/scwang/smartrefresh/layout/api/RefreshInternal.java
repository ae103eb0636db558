package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: what a header or footer view tells and is told.
 */
public interface RefreshInternal {

    /** The view that the layout places above (header) or below (footer) its content. */
    View getView();

    /** Called on each change of the layout's state. */
    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /**
     * Called when the refresh or load ends; returns how long (ms) the result stays shown before
     * the layout slides back.
     */
    int onFinish(RefreshLayout layout, boolean success);
}
