/*
 * Holds one page of comments read from the "list" key, along with has_more and a cursor for
 * paging.
 */
package io.ixrizo.community.json.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommentListJson {
	@JSONField(name = "has_more")
	public boolean has_more;
	/**
	 * Keeps the cursor as an opaque string for requesting the following page.
	 */
	@JSONField(name = "cursor")
	public String cursor;
	@JSONField(name = "list")
	public List<CommentJson> list;
}
