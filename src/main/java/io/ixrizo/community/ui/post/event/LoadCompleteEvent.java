/*
 * Event type with no fields and an empty constructor; only its class distinguishes it.
 */
package io.ixrizo.community.ui.post.event;

public class LoadCompleteEvent {
    public LoadCompleteEvent() {

    }
}
