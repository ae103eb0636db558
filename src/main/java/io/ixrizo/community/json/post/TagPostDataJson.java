/*
 * Holds two post lists, posts and top_posts, plus the cursor string and has_more flag, each filled
 * by fastjson from its key.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TagPostDataJson {
    @JSONField(name = "posts")
    public List<PostJson> posts;
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "top_posts")
    public List<PostJson> top_posts;
}
