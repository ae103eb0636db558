package io.ixrizo.community.common;

/**
 * 下拉刷新 && 上拉加载更多
 */

public interface RefreshListener {

    /*
     * 下拉刷新 && 首次进入界面
     */
    void onRefreshed(boolean tokenTimeout, String tips, int errno, boolean isEmpty);

    /*
     * 上拉加载更多
     */
    void onLoadMore(boolean tokenTimeout, String tips, boolean isEmpty);

}
