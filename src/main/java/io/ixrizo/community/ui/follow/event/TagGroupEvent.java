/*
 * Wraps a list of member tags; the constructor keeps the given list reference.
 */
package io.ixrizo.community.ui.follow.event;

import io.ixrizo.community.json.member.MemberTagJson;

import java.util.List;

public class TagGroupEvent {

    public List<MemberTagJson> tags;

    public TagGroupEvent(List<MemberTagJson> tags) {
        this.tags = tags;
    }

}
