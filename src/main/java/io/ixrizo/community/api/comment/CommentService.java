/*
 * Lists the comment endpoints as POST calls that take a fastjson body. Two query paths share the
 * PostCommentJson reply type: one returns a post's comments and the other returns comments
 * filtered by user.
 */
package io.ixrizo.community.api.comment;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.comment.CommentListJson;
import io.ixrizo.community.json.comment.PostCommentJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface CommentService {
	@POST("/api/comment/post_query_v2")
	Observable<PostCommentJson> postComment(@Body JSONObject json);

	@POST("/api/comment/query")
	Observable<PostCommentJson> comment(@Body JSONObject json);

	@POST("/api/favor/update_comment_likes")
	Observable<EmptyJson> commentLike(@Body JSONObject json);

	@POST("/api/comment/delete")
	Observable<EmptyJson> commentDelete(@Body JSONObject json);

	/**
	 * CommentApi has no wrapper for this call, so its caller builds the body; the reply is the
	 * created comment as CommentJson.
	 */
	@POST("/api/comment/create")
	Observable<CommentJson> commentCreate(@Body JSONObject json);

	@POST("/api/comment/conversation_query")
	Observable<CommentListJson> commentConversation(@Body JSONObject json);

}
