/*
 * Holds a list of posts with the has_more flag and cursor string, read from the same-named JSON
 * keys.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostFlashJson{

    @JSONField(name = "has_more")
    public boolean has_more;

    @JSONField(name = "cursor")
    public String cursor;

    @JSONField(name = "list")
    public List<PostJson> list;
}
