package io.ixrizo.community.json.tag;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Holds a group's display name and its gid.
 */
public class TagGroupJson {

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "gid")
    public String gid;
}
