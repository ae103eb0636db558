/*
 * Event object holding one comment as a public field, set by its constructor.
 */
package io.ixrizo.community.ui.post.event;

import io.ixrizo.community.json.comment.CommentJson;

/**
 * 回复评论
 */
public class ReplyCommentEvent {
    public CommentJson commentJson;

    public ReplyCommentEvent(CommentJson json){
        this.commentJson = json;
    }
}
