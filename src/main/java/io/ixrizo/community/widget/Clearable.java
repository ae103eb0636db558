/*
 * Contract for objects that can discard the data they currently hold.
 */
package io.ixrizo.community.widget;

public interface Clearable {
    /**
     * 数据清理
     */
    void clear();
}
