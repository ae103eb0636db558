/*
 * Carries an isTag flag and an id string for a pair refresh.
 */
package io.ixrizo.community.event;

/**
 * 刷新对战
 *
 */
public class PairRefreshEvent {
    public boolean isTag;
    public String id;

    public PairRefreshEvent(boolean isTag, String id) {
        this.isTag = isTag;
        this.id = id;
    }
}
