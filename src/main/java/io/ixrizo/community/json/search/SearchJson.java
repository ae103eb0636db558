/*
 * Holds an int type beside one field each for a post, a tag and a member. None of its fields carry
 * JSON annotations.
 */
package io.ixrizo.community.json.search;

import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.post.PostJson;

public class SearchJson{

    public int type;
    public PostJson postJson;
    public BaseTagJson tagJson;
    public MemberJson memberJson;

}
