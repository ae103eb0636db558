/*
 * Event carrying a comment sort type and an onlySeeHost flag; the one-argument constructor leaves
 * the flag false.
 */
package io.ixrizo.community.event;

/**
 * 切换评论排序
 *
 */
public class CommentSortEvent {
    public int type;
    public boolean onlySeeHost;

    public CommentSortEvent(int type) {
        this.type = type;
    }

    public CommentSortEvent(int type, boolean onlySeeHost) {
        this.type = type;
        this.onlySeeHost = onlySeeHost;
    }
}
