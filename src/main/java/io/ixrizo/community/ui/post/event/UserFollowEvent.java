/*
 * Event object holding one user id, uid, set by its constructor.
 */
package io.ixrizo.community.ui.post.event;

/**
 * 关注用户
 */
public class UserFollowEvent {
    public String uid;

    public UserFollowEvent(String uid) {
        this.uid = uid;
    }
}
