/*
 * Pairs a post id with its PostJson so a receiver has both the key and the data to refresh.
 */
package io.ixrizo.community.event;

import io.ixrizo.community.json.post.PostJson;

/**
 * 刷新帖子
 *
 */
public class RefreshRecEvent {
    public String pid;
    public PostJson postJson;

    public RefreshRecEvent(String pid, PostJson postJson) {
        this.pid = pid;
        this.postJson = postJson;
    }
}
