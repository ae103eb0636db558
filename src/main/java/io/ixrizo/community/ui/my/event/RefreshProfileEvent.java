/*
 * Empty marker class whose only member is a no-argument constructor; it carries no data.
 */
package io.ixrizo.community.ui.my.event;

public class RefreshProfileEvent {
    public RefreshProfileEvent() {
    }
}
