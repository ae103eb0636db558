/*
 * Event object carrying a string pid and an int action as public fields.
 */
package io.ixrizo.community.ui.post.event;

public class FlashBBEvent {
    public String pid;
    public int action;

    public FlashBBEvent(String pid, int action) {
        this.pid = pid;
        this.action = action;
    }
}
