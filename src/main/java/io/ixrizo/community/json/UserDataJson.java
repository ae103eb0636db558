/*
 * Holds one page of members from fastjson, with a cursor string and a has_more flag for paging.
 */
package io.ixrizo.community.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserDataJson {

    @JSONField(name = "cursor")
    public String cursor;

    @JSONField(name = "has_more")
    public boolean has_more;

    @JSONField(name = "list")
    public List<MemberJson> list;
}
