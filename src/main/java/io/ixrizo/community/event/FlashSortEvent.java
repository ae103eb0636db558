/*
 * Holds the chosen flash sort type as a public int.
 */
package io.ixrizo.community.event;

/**
 * 快讯排序
 *
 */
public class FlashSortEvent {
    public int type;

    public FlashSortEvent(int type) {
        this.type = type;
    }
}
