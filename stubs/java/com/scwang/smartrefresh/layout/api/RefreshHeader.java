package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: a header shown when the content is pulled down.
 */
public interface RefreshHeader extends RefreshInternal {
}
