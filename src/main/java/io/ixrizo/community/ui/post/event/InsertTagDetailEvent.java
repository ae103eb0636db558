/*
 * Event object holding one post as a public field, set by its constructor.
 */
package io.ixrizo.community.ui.post.event;

import io.ixrizo.community.json.post.PostJson;

public class InsertTagDetailEvent {
    public PostJson postJson;

    public InsertTagDetailEvent(PostJson json) {
        this.postJson = json;
    }
}
