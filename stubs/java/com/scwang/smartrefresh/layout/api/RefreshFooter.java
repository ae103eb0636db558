package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: a footer shown when the content is pulled up.
 */
public interface RefreshFooter extends RefreshInternal {

    /** Shows (true) or clears (false) the all-loaded state; returns whether the footer shows it. */
    boolean setLoadmoreFinished(boolean finished);
}
