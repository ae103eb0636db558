/*
 * Wraps a list of user groups; the constructor keeps the same list reference, not a copy.
 */
package io.ixrizo.community.ui.follow.event;

import io.ixrizo.community.json.UserGroupItemJson;

import java.util.List;

public class UserGroupEvent {

    public List<UserGroupItemJson> userGroups;

    public UserGroupEvent(List<UserGroupItemJson> userGroups) {
        this.userGroups = userGroups;
    }

}
