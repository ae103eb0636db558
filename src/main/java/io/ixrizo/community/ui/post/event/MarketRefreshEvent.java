/*
 * Event type with no fields and an empty constructor; the type itself is the message.
 */
package io.ixrizo.community.ui.post.event;

//行情刷新
public class MarketRefreshEvent {
    public MarketRefreshEvent() {
    }
}
