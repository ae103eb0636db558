/*
 * Event object pairing a post with its list position, both stored as public fields.
 */
package io.ixrizo.community.ui.post.event;

import io.ixrizo.community.json.post.PostJson;

public class CancelCollectEvent {
    public int position;
    public PostJson postJson;

    public CancelCollectEvent(int position, PostJson json) {
        this.position = position;
        this.postJson = json;
    }
}
