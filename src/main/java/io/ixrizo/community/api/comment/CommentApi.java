/*
 * Builds request bodies for reading, liking and deleting comments and passes them to
 * CommentService. A post's comments, a user's comments and a reply conversation each use their own
 * endpoint. The short overloads fill in defaults and delegate to the full versions, and those full
 * versions decide which optional keys are sent.
 */
package io.ixrizo.community.api.comment;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.comment.CommentListJson;
import io.ixrizo.community.json.comment.PostCommentJson;

import rx.Observable;

public class CommentApi {
	private CommentService commentService = HttpEngine.getInstance().create(CommentService.class);

	public Observable<PostCommentJson> postComment(String pid, String cursor, String c_uid, int type, String top_cid, int ctype) {
		JSONObject json = new JSONObject();
		json.put("pid", pid);
		// cursor, c_uid and top_cid are put even when null or empty. This differs from userComment
		// and commentConversation, which add cursor only when it is non-empty.
		json.put("cursor", cursor);
		json.put("c_uid", c_uid);
		json.put("sort_type", type);
		json.put("top_cid", top_cid);
		// ctype 1 is left out of the body, while any other value is sent; ctype 2, for example,
		// sends "ctype": 2.
		if (ctype != 1) {
			json.put("ctype", ctype);
		}
		return commentService.postComment(json);
	}

	/**
	 * First page or next page of a post's comments with the post detail screen's defaults: all
	 * authors (empty c_uid), sort_type 1 (hot), no top comment, and ctype 1 (so ctype is not sent).
	 */
	public Observable<PostCommentJson> postComment(String pid, String cursor) {
		return postComment(pid, cursor, "", 1, null, 1);
	}

	/**
	 * All of a user's comments, whatever their status (MyCommentActivity).
	 */
	public Observable<PostCommentJson> userComment(String uid, String cursor) {
		return userComment(uid, cursor, -1);
	}

	public Observable<PostCommentJson> userComment(String uid, String cursor, int status) {
		JSONObject json = new JSONObject();
		json.put("c_uid", uid);
		json.put("need_post", 1);
		if (!TextUtils.isEmpty(cursor)) {
			json.put("cursor", cursor);
		}
		// Only positive statuses are sent, so the default -1 from the two-argument overload, or a
		// 0, puts no status key in the body.
		if (status > 0) {
			json.put("status", status);
		}
		return commentService.comment(json);
	}

	public Observable<EmptyJson> commentLike(String pid, String cid, String uid, int action) {
		JSONObject json = new JSONObject();
		json.put("pid", pid);
		json.put("cid", cid);
		// The uid argument is sent as c_uid, and action passes through unchecked.
		json.put("c_uid", uid);
		json.put("action", action);
		return commentService.commentLike(json);
	}

	public Observable<EmptyJson> commentDelete(String cid) {
		JSONObject json = new JSONObject();
		json.put("cid", cid);
		return commentService.commentDelete(json);
	}

	public Observable<CommentListJson> commentConversation(String pid, String root_cid, int sort_type, String cursor) {
		JSONObject json = new JSONObject();
		json.put("pid", pid);
		json.put("root_cid", root_cid);
		json.put("sort_type", sort_type);
		if (!TextUtils.isEmpty(cursor)) {
			json.put("cursor", cursor);
		}
		return commentService.commentConversation(json);
	}
}
