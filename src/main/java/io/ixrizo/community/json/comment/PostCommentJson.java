/*
 * Holds one page of a post's comments, along with has_more and a cursor for paging.
 */
package io.ixrizo.community.json.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostCommentJson {
	@JSONField(name = "has_more")
	public boolean has_more;
	@JSONField(name = "cursor")
	public String cursor;
	/**
	 * The JSON key "cmts" is mapped onto list, whereas CommentListJson reads its list from "list".
	 */
	@JSONField(name = "cmts")
	public List<CommentJson> list;
}
