/*
 * Holds one page of MemberJson search results, with has_more and the cursor for the next request.
 */
package io.ixrizo.community.json.search;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.MemberJson;

import java.util.List;

public class SearchUserDataJson{
    @JSONField(name = "list")
    public List<MemberJson> list;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "cursor")
    public String cursor;
}
