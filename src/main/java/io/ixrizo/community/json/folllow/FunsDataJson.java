package io.ixrizo.community.json.folllow;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.MemberJson;

import java.util.List;

/**
 * Cursor-paged page of MemberJson read from the users key, with has_more marking whether more
 * pages remain.
 */
public class FunsDataJson {
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "users")
    public List<MemberJson> list;
}
