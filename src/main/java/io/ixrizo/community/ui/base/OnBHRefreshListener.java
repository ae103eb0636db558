/*
 * Callbacks for pull-to-refresh and load-more, registered on BHRefreshLayout.
 */
package io.ixrizo.community.ui.base;

/**
 * @Description 下拉刷新的监听器的封装
 */
public interface OnBHRefreshListener {

    void onRefresh();

    void onLoadMore();

}
