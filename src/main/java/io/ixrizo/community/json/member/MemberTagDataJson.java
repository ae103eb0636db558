package io.ixrizo.community.json.member;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Maps the tags array to a list of MemberTagJson.
 */
public class MemberTagDataJson {

    @JSONField(name = "tags")
    public List<MemberTagJson> list;
}
