/*
 * Event object pairing a post with its list position, both stored as public fields.
 */
package io.ixrizo.community.ui.post.event;

import io.ixrizo.community.json.post.PostJson;

public class DeletePostEvent {
    public int position;
    public PostJson postJson;

    public DeletePostEvent(int position, PostJson json) {
        this.position = position;
        this.postJson = json;
    }
}
