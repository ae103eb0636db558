/*
 * Public-field holder for a linked page's title, summary and image URL.
 */
package io.ixrizo.community.bean;

public class LinkResultData {
    public String title;//页面标题
    public String description;//页面内容摘要
    public String imgUrl;//页面显示的大图
}
