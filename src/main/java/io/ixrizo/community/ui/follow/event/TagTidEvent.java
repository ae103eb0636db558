/*
 * Wraps a single tid string given to the constructor.
 */
package io.ixrizo.community.ui.follow.event;

public class TagTidEvent {

    public String tid;

    public TagTidEvent(String tid) {
        this.tid = tid;
    }
}
