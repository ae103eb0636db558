package io.ixrizo.community.json.member;

import io.ixrizo.community.json.BaseTagJson;

/**
 * type has no annotation; 4 stays unless the input holds a key named type.
 */
public class MemberTagJson extends BaseTagJson {
    // list item type of a member tag
    public int type = 4;

}
