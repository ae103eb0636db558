/*
 * Pages a tag's posts: refresh fetches the first page for a type and tag id with a null cursor,
 * and loadMore continues from the cursor the last page returned. Results go to the adapter and the
 * RefreshListener, so setAdapter should be called before either request. A refresh also posts the
 * page's top posts as a RefreshStickTopHeaderEvent on the default EventBus.
 */
package io.ixrizo.community.ui.tagdetail;

import android.arch.lifecycle.ViewModel;

import io.ixrizo.community.api.post.PostApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.post.TagPostDataJson;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.DataUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TagDetailPostModel extends ViewModel {
    /**
     * Paging position from the last page that had a posts list; refresh and loadMore both
     * overwrite it.
     */
    private String cursor;
    private PostAdapter adapter;
    private RefreshListener listener;
    /** The latest request; a refresh drops it, so a late page of the other type is not shown. */
    private Subscription subscription;
    private PostApi postApi = new PostApi();

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PostAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh(int type, String tid) {
        if (subscription != null) subscription.unsubscribe();
        subscription = postApi.tagPostQuery(type, tid, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagPostDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // On failure the listener receives false, a fixed message string, a
                            // count of 0 and true as the last argument.
                            listener.onRefreshed(false, "网络不给力哦~", 0,true);
                        }
                    }

                    @Override
                    public void onNext(TagPostDataJson json) {
                        // A null body or a null posts list changes nothing: no callback, no
                        // adapter update, no cursor change.
                        if (json != null) {
                            if (json.posts != null) {
                                if (listener != null) {
                                    // The listener hears the count before the adapter changes. An
                                    // empty page clears the adapter too.
                                    listener.onRefreshed(true, "", json.posts.size(), json.has_more);
                                }
                                //add data
                                adapter.setData(json.posts);
                                // Top posts reach the header through the bus rather than through
                                // the listener.
                                RefreshStickTopHeaderEvent event = new RefreshStickTopHeaderEvent(json.top_posts);
                                EventBus.getDefault().post(event);
                                // The next loadMore starts after this page.
                                cursor = json.cursor;
                            }
                        }
                    }
                });
    }

    public void loadMore(int type, String tid) {
        // Continues from the saved cursor; the subscription is stored so that a later refresh can
        // cancel this request.
        subscription = postApi.tagPostQuery(type, tid, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagPostDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onLoadMore(false, "网络不给力哦~",  true);
                        }
                    }

                    @Override
                    public void onNext(TagPostDataJson json) {
                        if (json != null) {
                            if (json.posts != null) {
                                // The cursor is updated before the listener hears of the page, so
                                // a load-more started from inside onLoadMore already uses the new
                                // position.
                                cursor = json.cursor;
                                if (listener != null) {
                                    listener.onLoadMore(true, "",  json.has_more);
                                }
                                //去重
                                DataUtils.removeDup(adapter, json.posts);
                                // New posts are appended after DataUtils.removeDup has been given
                                // the adapter and the page.
                                adapter.addData(json.posts);
                            }
                        }
                    }
                });
    }
}
