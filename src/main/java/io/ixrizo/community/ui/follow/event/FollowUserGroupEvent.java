/*
 * Plain holder for a caller-chosen type code, a user group and a name, all assigned unchanged by
 * the constructor.
 */
package io.ixrizo.community.ui.follow.event;

import io.ixrizo.community.json.UserGroupItemJson;

public class FollowUserGroupEvent {
    public int type;
    public UserGroupItemJson userGroup;
    public String name;

    public FollowUserGroupEvent(int type, UserGroupItemJson userGroup, String name) {
        this.type = type;
        this.userGroup = userGroup;
        this.name = name;
    }
}
