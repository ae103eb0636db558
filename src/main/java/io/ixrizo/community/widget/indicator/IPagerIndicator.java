/*
 * Contract for an indicator drawn under the titles. It receives pager state, selection and scroll
 * callbacks, plus the position data of every title.
 */
package io.ixrizo.community.widget.indicator;

import java.util.List;

/**
 * 指示器接口
 */
public interface IPagerIndicator {

    void onPageScrollStateChanged(int state);

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * 该方法内封装了位置数据
     */
    void onPositionDataProvide(List<PositionData> dataList);
}
