package io.ixrizo.community.json.my;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

/**
 * Cursor-paged list of PostJson read from the cursor, has_more and list keys.
 */
public class CollectDataJson {
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "list")
    public List<PostJson> list;
}
