/*
 * Holds one page of BaseTagJson entries from "list", with has_more and the cursor for paging.
 */
package io.ixrizo.community.json.tag;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;

import java.util.List;

public class TagDiscoverJson {

    @JSONField(name = "list")
    public List<BaseTagJson> list;

    @JSONField(name = "has_more")
    public boolean has_more;

    @JSONField(name = "cursor")
    public String cursor;
}
