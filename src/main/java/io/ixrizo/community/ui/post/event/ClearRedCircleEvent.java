/*
 * Event object holding one public int index, set by its only constructor.
 */
package io.ixrizo.community.ui.post.event;

public class ClearRedCircleEvent {
    public int index;

    public ClearRedCircleEvent(int index) {
        this.index = index;
    }
}
