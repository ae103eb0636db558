/*
 * Fetches a tag's history from BartenderApi page by page and puts the results in a PostAdapter on
 * the main thread. refresh requests the first page and replaces the adapter's contents. loadMore
 * sends the cursor saved from the last good response and appends. setListener and setAdapter must
 * be called before any response arrives, because listener is null-checked but adapter is not.
 */
package io.ixrizo.community.ui.tagdetail;

import android.arch.lifecycle.ViewModel;

import io.ixrizo.community.api.bartender.BartenderApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.bartender.BartenderHistoryJson;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.DataUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagManageHistoryModel extends ViewModel {

    private RefreshListener listener;
    private PostAdapter adapter;
    private BartenderApi bartenderApi;

    /**
     * Paging cursor from the last response that had posts. It is null until then, so loadMore
     * before a good refresh requests the first page again.
     */
    private String cursor;

    public TagManageHistoryModel() {
        bartenderApi = new BartenderApi();
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PostAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh(String type, String tid) {
        // A null cursor asks for the first page. observeOn moves the callbacks to the main thread,
        // where the adapter and listener are touched.
        bartenderApi.getHistory(tid, null, type).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BartenderHistoryJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != listener) {
                            // Errors report hasMore true, so the screen keeps load-more available
                            // for a retry.
                            listener.onRefreshed(false, "网络不给力哦~", 0, true);
                        }
                    }

                    @Override
                    public void onNext(BartenderHistoryJson b) {
                        // A null body or null posts list gives no listener callback and leaves the
                        // adapter and cursor unchanged.
                        if (null != b) {
                            if (b.posts != null) {
                                if (null != listener) {
                                    // The listener is told before the adapter changes. An empty
                                    // page clears the adapter too.
                                    listener.onRefreshed(true, "", b.posts.size(), b.has_more);
                                }
                                adapter.setData(b.posts);
                                // The cursor is saved only after a good first page, so a failed
                                // refresh keeps the old cursor.
                                cursor = b.cursor;
                            }
                        }
                    }
                });
    }

    public void loadMore(String type, String tid) {
        bartenderApi.getHistory(tid, cursor, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BartenderHistoryJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != listener) {
                            listener.onLoadMore(false, "网络不给力哦~", true);
                        }
                    }

                    @Override
                    public void onNext(BartenderHistoryJson b) {
                        if (null != b) {
                            if (b.posts != null) {
                                // The cursor moves forward before the callback. A response with
                                // null posts keeps the old cursor, so the same page is asked for
                                // again.
                                cursor = b.cursor;
                                if (null != listener) {
                                    listener.onLoadMore(true, "", b.has_more);
                                }
                                // The new page goes through DataUtils.removeDup with the adapter
                                // before it is appended.
                                DataUtils.removeDup(adapter, b.posts);
                                adapter.addData(b.posts);
                            }
                        }
                    }
                });
    }
}
