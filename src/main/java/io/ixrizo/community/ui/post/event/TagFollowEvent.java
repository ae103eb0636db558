/*
 * Event object for a tag id; follow stays -1 unless the two-argument constructor sets it, and no
 * constructor sets isEmpty.
 */
package io.ixrizo.community.ui.post.event;

public class TagFollowEvent {

    public String tid;

    public int follow = -1;

    public boolean isEmpty;

    public TagFollowEvent(String id) {
        this.tid = id;
    }

    public TagFollowEvent(String id, int follow) {
        this.tid = id;
        this.follow = follow;
    }

}
