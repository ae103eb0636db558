package io.ixrizo.community.json.member;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.MemberJson;

import java.util.List;

/**
 * Cursor-paged list of MemberJson from the users key, with has_more showing whether another page
 * exists.
 */
public class MemberFavoredDataJson {

    @JSONField(name = "users")
    public List<MemberJson> users;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "cursor")
    public String cursor;
}
