/*
 * Reads the "tags" array of BaseTagJson into the field named list.
 */
package io.ixrizo.community.json.tag;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;

import java.util.List;

public class TagListJson {
    @JSONField(name = "tags")
    public List<BaseTagJson> list;
}
