/*
 * Loads a post's comments through CommentApi, puts them into a PostDetailAdapter and reports each
 * outcome to an optional RefreshListener. setAdapter must be called before any response arrives,
 * because onNext uses the adapter without a null check. refresh asks for the first page with an
 * empty cursor and builds rows for the post, a tip row and then the comments. loadMore sends the
 * cursor saved from the latest response and appends the next comments.
 */
package io.ixrizo.community.ui.post.detail;

import android.arch.lifecycle.ViewModel;

import io.ixrizo.community.R;
import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.comment.PostCommentJson;
import io.ixrizo.community.json.post.PostJson;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PostDetailModel extends ViewModel {

    private CommentApi commentApi;
    private RefreshListener listener;
    private PostDetailAdapter adapter;

    /**
     * Paging token from the latest response. refresh sends an empty string, not this field, so it
     * always starts at the first page.
     */
    private String cursor;

    public PostDetailModel() {
        this.commentApi = new CommentApi();
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PostDetailAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * On failure the listener gets false, a network message, a count of 0 and has_more true.
     */
    public void refresh(final PostJson postJson) {
        commentApi.postComment(postJson.pid, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostCommentJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onRefreshed(false, "网络不给力哦~", 0, true);
                    }

                    @Override
                    public void onNext(PostCommentJson json) {
                        if (json != null) {
                            // The cursor is saved even when the list is null, but the adapter and
                            // listener are updated only when a list is present.
                            cursor = json.cursor;
                        }

                        if (json != null && json.list != null) {
                            // Counted before the two extra rows are inserted, so the listener gets
                            // only the comment count. For example, 5 comments give a count of 5
                            // and 7 adapter rows: [head, tip, c1(101), c2, ..., c5].
                            int count = json.list.size();
                            // type 101: first comment of the list
                            if (!json.list.isEmpty())
                                json.list.get(0).type = 101;
                            CommentJson head = new CommentJson();
                            head.postJson = postJson;
                            // Row types hold layout resource ids here. Post types 1 and 3 use the
                            // web post layout, and every other type uses the plain one.
                            if (postJson.type == 1 || postJson.type == 3)
                                head.type = R.layout.item_comment_post_web;
                            else
                                head.type = R.layout.item_comment_post;
                            CommentJson tipJsonModel = new CommentJson();
                            tipJsonModel.type = R.layout.item_comment_tip;
                            // The tip is inserted at 0 first and the head then goes in front of
                            // it, so the order is head, tip, comments.
                            json.list.add(0, tipJsonModel);
                            json.list.add(0, head);
                            adapter.setData(json.list);
                            if (listener != null)
                                listener.onRefreshed(true, "", count, json.has_more);
                        }
                    }
                });
    }

    /**
     * Unlike refresh, the cursor advances only when the response has a list; a null list leaves it
     * unchanged and tells the listener nothing.
     */
    public void loadMore(String pid) {
        commentApi.postComment(pid, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostCommentJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onLoadMore(false, "网络不给力哦~", true);
                    }

                    @Override
                    public void onNext(PostCommentJson json) {
                        if (json != null && json.list != null) {
                            cursor = json.cursor;
                            adapter.addData(json.list);
                            if (listener != null)
                                listener.onLoadMore(true, "", json.has_more);
                        }
                    }
                });
    }
}
