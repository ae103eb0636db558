package io.ixrizo.community.widget;

/**
 * Fits layouts stop padding and recursing at any child that implements this.
 */
public interface FitsLayout {
    // 标记接口：实现者自行处理系统窗口 insets
}
