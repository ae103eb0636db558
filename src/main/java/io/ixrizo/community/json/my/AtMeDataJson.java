package io.ixrizo.community.json.my;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Cursor-paged page of AtMeJson entries; cursor and has_more come back with each page of the list.
 */
public class AtMeDataJson {


    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "list")
    public List<AtMeJson> list;
}
