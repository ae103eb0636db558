/*
 * Holds one page of a post history: the posts, a cursor, and a has_more flag for deciding whether
 * to request the next page.
 */
package io.ixrizo.community.json.bartender;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

public class BartenderHistoryJson {
	@JSONField(name = "has_more")
	public boolean has_more;
	@JSONField(name = "cursor")
	public String cursor;
	/**
	 * The JSON key "list" is mapped onto the field posts.
	 */
	@JSONField(name = "list")
	public List<PostJson> posts;
}
