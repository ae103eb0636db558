/*
 * Event object holding one boolean, isNeedRefresh, given to its constructor.
 */
package io.ixrizo.community.ui;

public class TabIconRefreshEvent {
    public boolean isNeedRefresh;

    public TabIconRefreshEvent(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }
}
