/*
 * Carries the sort switch as a string action set at construction.
 */
package io.ixrizo.community.event;

/**
 * 切换排序
 *
 */
public class MarketSortEvent {
    public String action;

    public MarketSortEvent(String action) {
        this.action = action;
    }
}
