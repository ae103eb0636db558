package io.ixrizo.community.json.folllow;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.member.MemberTagJson;

import java.util.List;

/**
 * Maps the tags array to a list of MemberTagJson, where each item's list type defaults to 4.
 */
public class FollowMyTagListJson {
    @JSONField(name = "tags")
    public List<MemberTagJson> list;
}
