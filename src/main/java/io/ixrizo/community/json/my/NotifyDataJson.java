package io.ixrizo.community.json.my;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Cursor-paged page of NotifyJson entries, with has_more marking further pages.
 */
public class NotifyDataJson {
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "list")
    public List<NotifyJson> list;
}
