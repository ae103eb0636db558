/*
 * View model that runs the paged post query for one user and writes the results straight into the
 * adapter handed over by the fragment. refresh asks for the first page and replaces the adapter's
 * data. loadMore sends the cursor saved from the last successful response and appends the filtered
 * page. Responses are observed on the main thread, and results go to the optional listener.
 * setAdapter must be called before any response arrives, because onNext uses the adapter without a
 * null check.
 */
package io.ixrizo.community.ui.member;

import android.arch.lifecycle.ViewModel;

import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.DataUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MemberDetailPostModel extends ViewModel {
    /**
     * Null until a response is received; each successful refresh or loadMore replaces it with the
     * server's next-page cursor.
     */
    private String cursor;
    private PostApi postApi;
    private PostAdapter adapter;
    private RefreshListener listener;
    /** The latest request; a refresh drops it, so a late page of the other tab is not shown. */
    private Subscription subscription;

    public MemberDetailPostModel(){
        postApi = new PostApi();
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PostAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh(int qtype, String uid) {
        // A null cursor asks for the first page. A null response or null post list is reported
        // to the listener as a failed refresh.
        if (subscription != null) subscription.unsubscribe();
        // Observed on the main thread because onNext changes the adapter and the listener changes
        // views.
        subscription = postApi.userPostQuery(qtype, uid, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostDataJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(listener != null){
                    // A failure reports hasMore as true, so the fragment leaves load-more enabled.
                    listener.onRefreshed(false, "网络不给力哦~", 0, true);
                }
            }

            @Override
            public void onNext(PostDataJson postDataJson) {
                if(postDataJson != null && postDataJson.posts != null) {
                    // An empty page clears the adapter's current items; the zero count
                    // still goes to the listener.
                    adapter.setData(postDataJson.posts);
                    // Saved only after the page is applied, so the next loadMore continues from
                    // this page.
                    cursor = postDataJson.cursor;
                    if (listener != null) {
                        listener.onRefreshed(true, "", postDataJson.posts.size(), postDataJson.has_more);
                    }
                } else if (listener != null) {
                    listener.onRefreshed(false, "网络不给力哦~", 0, true);
                }
            }
        });
    }

    public void loadMore(int qtype, String uid) {
        // Replaces the stored subscription, so a later refresh also cancels a page that is still
        // loading.
        subscription = postApi.userPostQuery(qtype, uid, cursor).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostDataJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(listener != null){
                    listener.onLoadMore(false, "网络不给力哦~", true);
                }
            }

            @Override
            public void onNext(PostDataJson postDataJson) {
                if(postDataJson != null && postDataJson.posts != null) {
                    cursor = postDataJson.cursor;
                    // removeDup receives the adapter and the new list before addData, so any
                    // trimming of the page happens before it is appended.
                    DataUtils.removeDup(adapter, postDataJson.posts);
                    adapter.addData(postDataJson.posts);
                    if (listener != null) {
                        listener.onLoadMore(true, "", postDataJson.has_more);
                    }
                }
            }
        });
    }
}
