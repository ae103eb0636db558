/*
 * Wraps one user group in a single public field set by the constructor.
 */
package io.ixrizo.community.ui.follow.event;

import io.ixrizo.community.json.UserGroupItemJson;

public class UpdateGroupNameEvent {
    public UserGroupItemJson userGroup;

    public UpdateGroupNameEvent(UserGroupItemJson userGroup) {
        this.userGroup = userGroup;
    }
}
