package io.ixrizo.community.widget.indicator;

/**
 * 指示器title接口
 */
public interface IPagerTitleView {
    /**
     * 离开指示器时回调
     *
     * @param index         指示器title位置 [0, count)
     * @param totalCount    指示器title总数
     * @param leavePercent  离开的百分比(0.0 - 1.0)，注意配合leftToRight使用
     * @param leftToRight   true：从左往右；false：从右往左
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /**
     * 进入指示器时回调
     *
     * @param index         指示器title位置 [0, count)
     * @param totalCount    指示器title总数
     * @param enterPercent  进入的百分比(0.0 - 1.0)，注意配合leftToRight使用
     * @param leftToRight   true：从左往右；false：从右往左
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    /**
     * 完全进入指示器时回调
     *
     * @param index         指示器title位置 [0, count)
     * @param totalCount    指示器title总数
     */
    void onSelected(int index, int totalCount);

    /**
     * 完全离开指示器时回调
     *
     * @param index         指示器title位置 [0, count)
     * @param totalCount    指示器title总数
     */
    void onDeselected(int index, int totalCount);
}
