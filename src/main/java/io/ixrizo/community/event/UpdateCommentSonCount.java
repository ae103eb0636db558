/*
 * Carries a comment id cid together with its new child comment count.
 */
package io.ixrizo.community.event;

/**
 * 更新评论子评论数
 *
 */
public class UpdateCommentSonCount {
    public String cid;
    public int count;

    public UpdateCommentSonCount(String cid, int count) {
        this.cid = cid;
        this.count = count;
    }
}
