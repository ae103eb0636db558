/*
 * Event object pairing a comment with its list position; both are public fields set once by the
 * constructor.
 */
package io.ixrizo.community.ui.post.event;

import io.ixrizo.community.json.comment.CommentJson;

public class DeleteCommentEvent {
    public int position;
    public CommentJson commentJson;

    public DeleteCommentEvent(int position, CommentJson json) {
        this.position = position;
        this.commentJson = json;
    }
}
