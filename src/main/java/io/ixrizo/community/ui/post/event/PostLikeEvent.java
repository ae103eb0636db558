/*
 * Event object holding a post id and an int action, both set by its constructor.
 */
package io.ixrizo.community.ui.post.event;

public class PostLikeEvent {
    public String postId;
    public int action;

    public PostLikeEvent(String id, int action) {
        this.postId = id;
        this.action = action;
    }
}
