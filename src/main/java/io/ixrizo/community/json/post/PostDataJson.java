/*
 * Wraps a list of posts under the posts key, together with the cursor string and has_more flag, as
 * fastjson maps them.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostDataJson {

    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "posts")
    public List<PostJson> posts;


}
