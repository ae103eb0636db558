/*
 * Carries one item to remove from a selection: the group constructor sets type 1 and userGroup,
 * the tag constructor sets type 2 and memberTag.
 */
package io.ixrizo.community.ui.follow.event;

import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.member.MemberTagJson;

public class DeleteSelectedGroupTagEvent {
    public int type;
    public UserGroupItemJson userGroup;
    public MemberTagJson memberTag;

    public DeleteSelectedGroupTagEvent(UserGroupItemJson userGroup) {
        this.type = 1;
        this.userGroup = userGroup;
    }

    public DeleteSelectedGroupTagEvent(MemberTagJson memberTag) {
        this.type = 2;
        this.memberTag = memberTag;
    }
}
