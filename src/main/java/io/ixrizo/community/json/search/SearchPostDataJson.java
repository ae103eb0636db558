/*
 * Holds one page of PostJson search results, with has_more and the cursor for the next request.
 */
package io.ixrizo.community.json.search;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

public class SearchPostDataJson{
    @JSONField(name = "list")
    public List<PostJson> list;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "cursor")
    public String cursor;
}
