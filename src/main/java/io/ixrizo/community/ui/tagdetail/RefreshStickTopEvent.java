/*
 * Pairs a post id with a pinned flag for the receiver to apply to that one post.
 */
package io.ixrizo.community.ui.tagdetail;

/**
 * 更新帖子的置顶状态（通知）
 */

public class RefreshStickTopEvent {
    public String pid;
    public boolean top;

    public RefreshStickTopEvent(String pid, boolean top) {
        this.pid = pid;
        this.top = top;
    }
}
