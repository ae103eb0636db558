package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: the refresh layout as its listeners and headers see it.
 */
public interface RefreshLayout {

    /** The layout itself. */
    ViewGroup getLayout();

    /** Ends a running refresh: the header shows its result, then slides back. */
    RefreshLayout finishRefresh();

    /** Ends a running load-more: the footer shows its result, then slides back. */
    RefreshLayout finishLoadmore();

    /** Ends a running load-more and marks that nothing more can be loaded. */
    RefreshLayout finishLoadmoreWithNoMoreData();

    /** Clears the no-more-data mark so load-more runs again. */
    RefreshLayout resetNoMoreData();

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setEnableOverScrollDrag(boolean enable);

    /** Opens the header and starts a refresh as if the user had pulled; false when it can't. */
    boolean autoRefresh();
}
