/*
 * Event object holding a post id and an isAdd flag, both set by its constructor.
 */
package io.ixrizo.community.ui.post.event;

//post的评论变化 新增或者是减少
public class PostCommentEvent {
    public String postId;
    public boolean isAdd;

    public PostCommentEvent(String id, boolean add) {
        this.postId = id;
        this.isAdd = add;
    }
}
