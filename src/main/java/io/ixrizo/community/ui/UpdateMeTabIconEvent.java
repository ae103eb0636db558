/*
 * Event object holding one string, uri, given to its constructor.
 */
package io.ixrizo.community.ui;

public class UpdateMeTabIconEvent {
    public String uri;

    public UpdateMeTabIconEvent(String uri) {
        this.uri = uri;
    }
}
