/*
 * Carries the chosen tag; TagSelectActivity's subscriber records it in history and then closes.
 */
package io.ixrizo.community.ui.post.tag;

import io.ixrizo.community.json.BaseTagJson;

public class TagSelectEvent {

    public BaseTagJson tagJson;

    public TagSelectEvent(BaseTagJson json) {
        this.tagJson = json;
    }
}
