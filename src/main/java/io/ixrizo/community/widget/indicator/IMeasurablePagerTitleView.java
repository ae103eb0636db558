package io.ixrizo.community.widget.indicator;

/**
 * 可度量内容区域位置的IPagerTitleView
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    /**
     * 返回指示器title内容区域的x坐标
     */
    int getContentLeft();

    /**
     * 返回指示器title内容区域的y坐标
     */
    int getContentTop();

    /**
     * 返回指示器title内容区域的x坐标
     */
    int getContentRight();

    /**
     * 返回指示器title内容区域的y坐标
     */
    int getContentBottom();
}
