/*
 * Contract for a navigator hosted by MagicIndicator. It has attach and detach hooks, forwarded
 * pager scroll and selection callbacks, and a call to rebuild after data changes.
 */
package io.ixrizo.community.widget.indicator;

/**
 * 导航器接口
 */
public interface IPagerNavigator {
    /**
     * 钩子方法，绑定到MagicIndicator时
     */
    void onAttachToMagicIndicator();

    /**
     * 钩子方法，从MagicIndicator解除绑定时
     */
    void onDetachFromMagicIndicator();

    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void notifyDataSetChanged();
}
