/*
 * Wraps a list of posts; the list reference is stored as given, so later changes to that list are
 * seen by receivers.
 */
package io.ixrizo.community.ui.tagdetail;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

/**
 * 更新置顶的帖子
 */

public class RefreshStickTopHeaderEvent {
    public List<PostJson> postJson;

    public RefreshStickTopHeaderEvent(List<PostJson> postJson) {
        this.postJson = postJson;
    }
}
