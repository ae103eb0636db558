package io.ixrizo.community.json.folllow;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

/**
 * Cursor-paged list of PostJson; has_more tells whether another page follows the returned cursor.
 */
public class FollowPostJson {
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "list")
    public List<PostJson> list;
}
