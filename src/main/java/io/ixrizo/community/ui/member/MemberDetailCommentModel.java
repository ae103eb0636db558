/*
 * Loads one member's comments into a `PostDetailAdapter` and reports outcomes to a
 * `RefreshListener`, always requesting status -1. `refresh` fetches the first page, and `loadMore`
 * continues from the `cursor` stored by the previous response, so `refresh` is expected to run
 * first. The listener is optional, but the adapter must be set before any response arrives,
 * because both success paths call it directly.
 */
package io.ixrizo.community.ui.member;

import android.arch.lifecycle.ViewModel;

import io.ixrizo.community.api.comment.CommentApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.comment.PostCommentJson;
import io.ixrizo.community.ui.post.detail.PostDetailAdapter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MemberDetailCommentModel extends ViewModel {
    private CommentApi commentApi = new CommentApi();
    private RefreshListener listener;
    private PostDetailAdapter adapter;
    /**
     * Cursor from the last response, read by `loadMore` to request the following page.
     */
    private String cursor;

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PostDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh(String uid) {
        // A null cursor asks for the first page.
        commentApi.userComment(uid, null, -1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostCommentJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // A failure is reported as an unsuccessful refresh with a fixed
                            // message and a count of 0.
                            listener.onRefreshed(false, "网络不给力哦~", 0, true);
                        }
                    }

                    @Override
                    public void onNext(PostCommentJson json) {
                        cursor = json.cursor;
                        if (json == null || json.list == null) {
                            return;
                        }
                        adapter.setData(json.list);
                        if (listener != null) {
                            // The listener receives the number of items just loaded and whether
                            // the server reports more.
                            listener.onRefreshed(true, "", json.list.size(), json.has_more);
                        }
                    }
                });
    }


    public void loadMore(String uid) {
        commentApi.userComment(uid, cursor, -1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostCommentJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onLoadMore(false, "网络不给力哦~", true);
                        }
                    }

                    @Override
                    public void onNext(PostCommentJson json) {
                        // A missing response or list returns without notifying the listener and
                        // leaves the cursor unchanged.
                        if (json == null || json.list == null) {
                            return;
                        }
                        // The cursor advances only after a usable page, so the next call continues
                        // from here.
                        cursor = json.cursor;
                        adapter.addData(json.list);
                        if (listener != null) {
                            listener.onLoadMore(true, "", json.has_more);
                        }
                    }
                });
    }
}
