/*
 * Reads the "groups" array into the field named list.
 */
package io.ixrizo.community.json.tag;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TagGroupDataJson {
    @JSONField(name = "groups")
    public List<TagGroupJson> list;
}
