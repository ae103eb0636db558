/*
 * Holds one response page for fastjson: a top_posts list of posts and a list of RecListJson items.
 */
package io.ixrizo.community.json;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

public class RecListDataJson {

    @JSONField(name = "top_posts")
    public List<PostJson> top_posts;

    @JSONField(name = "list")
    public List<RecListJson> list;


}
