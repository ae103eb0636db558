package io.ixrizo.community.json.search;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.post.PostJson;

import java.util.List;

/**
 * Collects the tags, users and posts matching one search, each with its own has_more flag.
 */
public class SearchAllDataJson {
    @JSONField(name = "tags")
    public List<BaseTagJson> tags;
    @JSONField(name = "tags_has_more")
    public boolean tags_has_more;
    @JSONField(name = "users")
    public List<MemberJson> users;
    @JSONField(name = "users_has_more")
    public boolean users_has_more;
    @JSONField(name = "posts")
    public List<PostJson> posts;
    @JSONField(name = "posts_has_more")
    public boolean posts_has_more;
    /**
     * Only posts carry a cursor, so tags and users cannot be paged from this object.
     */
    @JSONField(name = "posts_cursor")
    public String posts_cursor;
}
