/*
 * Drives a recommended-post feed, kept in a PostAdapter, from a disk cache and from RecommendApi.
 * loadCache reads the cache file on an io thread and shows it on the main thread. If the cache is
 * missing or stale, it falls back to refresh, which puts a new batch in front of the list.
 * loadMore and fetchHis append batches to the end. After each batch is saved, fetchOperateData
 * pulls live counters for the first 100 posts, patches the adapter items and writes the list back
 * through refreshCache. All three cache writers share one file and hold the DataUtils class lock
 * while they read and write it. setAdapter must be called before any load, because the result
 * callbacks use the adapter without a null check.
 */
package io.ixrizo.community.ui.recommend.model;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.ixrizo.community.AppController;
import io.ixrizo.community.api.recommend.RecommendApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.json.post.PostListJson;
import io.ixrizo.community.json.post.PostOperateData;
import io.ixrizo.community.json.post.PostOperateJson;
import io.ixrizo.community.json.post.RecommendCardJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.FileEx;
import io.ixrizo.community.utils.analytics.ReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The adapter, both listeners and the loading flag are plain fields shared by every callback
 * below.
 */
public class RecommendModel extends ViewModel {
    private PostAdapter adapter;
    private RefreshListener listener;
    private RecommendApi recommendApi;
    private LoadCacheCallback cacheCallback;
    /**
     * True while a loadMore request is in flight. It is cleared on error and at both exits of
     * onNext, so the next loadMore can run. refresh ignores this flag.
     */
    private boolean isLoading;
    /**
     * The most posts kept in the cache file. saveCache keeps the tail and saveFrontCache keeps the
     * head. For example, 70 cached plus 20 new gives 90, which is trimmed to 80.
     */
    private final int cacheCount = 80;

    public RecommendModel() {
        recommendApi = new RecommendApi();
    }

    /**
     * Either argument may be null, since every call site checks for null before calling.
     */
    public void setListener(RefreshListener listener, LoadCacheCallback cacheCallback) {
        this.listener = listener;
        this.cacheCallback = cacheCallback;
    }

    public void setAdapter(PostAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * loadFailed fires when the cache is missing, unparsable or has no posts list. loadSuccess
     * fires only when cached posts were shown and were fresh enough that no refresh was started.
     */
    public interface LoadCacheCallback {
        void loadFailed();
        void loadSuccess();
    }

    /**
     * The source body runs on an io thread, so on the failure paths loadFailed and refresh() are
     * called from that thread. Only the success path reaches the main-thread subscriber. The
     * source never calls onCompleted.
     */
    public void loadCache() {
        final Observable<PostDataJson> observable = Observable.unsafeCreate(new Observable.OnSubscribe<PostDataJson>() {
            @Override
            public void call(Subscriber<? super PostDataJson> subscriber) {
                File file = new File(getCachePath());
                JSONObject jsonObject = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                // A null result from FileEx.loadFromFile is treated the same as having no cache.
                if (jsonObject == null) {
                    if (cacheCallback != null) {
                        cacheCallback.loadFailed();
                    }
                    refresh();
                } else {
                    PostDataJson postDataJson = JSON.parseObject(jsonObject.toString(), PostDataJson.class);
                    // A parsed object without a posts list counts as a failed load too, and the
                    // feed is fetched from the network instead.
                    if (postDataJson == null || postDataJson.posts == null) {
                        if (cacheCallback != null) {
                            cacheCallback.loadFailed();
                        }
                        refresh();
                    } else {
                        subscriber.onNext(postDataJson);
                    }
                }
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(PostDataJson postJsonPostDataJson) {
                        // Cached posts replace whatever the adapter currently holds.
                        adapter.setData(postJsonPostDataJson.posts);

                        // Both values are compared in seconds, because the current time is divided
                        // by 1000. For example, lastTime 1000, refreshTime 600 and now 1700 give
                        // 700 > 600, so refresh runs. With both keys unset (0), any positive
                        // current time triggers a refresh.
                        long refreshTime = AppInstances.getCommonPreference().getLong("key_rec_refresh_time", 0);
                        long lastTime = AppInstances.getCommonPreference().getLong("key_rec_refresh_last_time", 0);
                        if (System.currentTimeMillis()/1000 - lastTime > refreshTime) {
                            refresh();
                        } else {
                            // In the refresh branch, success is reported through the
                            // RefreshListener instead of cacheCallback.
                            setPostTime(postJsonPostDataJson.posts);
                            // With fewer than 7 posts on screen, the list is topped up from the
                            // history endpoint; refresh uses the same threshold.
                            if (adapter.getData().size() < 7) {
                                fetchHis();
                            }
                            if (cacheCallback != null) {
                                cacheCallback.loadSuccess();
                            }
                        }
                    }
                });
    }

    /**
     * Runs on an io thread under the same DataUtils lock as the two save methods, so its file
     * access never overlaps theirs. It is called with the adapter's own data list, and its
     * subscriber ignores every signal.
     */
    private void refreshCache(final List<PostJson> feeds) {
        final Observable<Object> observable = Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (DataUtils.class) {
                File file = new File(getCachePath());
                JSONObject jsonObject = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (jsonObject == null) {
                    new JSONObject();
                } else {
                    PostDataJson postDataJson = JSON.parseObject(jsonObject.toString(), PostDataJson.class);
                    if (postDataJson == null) {
                        new PostDataJson();
                    } else if (postDataJson.posts == null) {
                        postDataJson.posts = new ArrayList<>();
                    } else {
                        for (PostJson oldFeed : postDataJson.posts) {
                            for (PostJson newFeed : feeds) {
                                if (TextUtils.equals(oldFeed.pid, newFeed.pid)) {
                                    break;
                                }
                            }
                        }
                        String JsonStr = JSON.toJSONString(postDataJson);
                        JSONObject object;
                        try {
                            object = new JSONObject(JsonStr);
                            FileEx.saveToFile(object, new File(getCachePath()), AppController.kDataCacheCharsetUTF8.name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                }
            }
        });

        observable.subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    /**
     * Appends a batch to the end of the cached list; loadMore and fetchHis call it. After the
     * attempt, it starts fetchOperateData.
     */
    private void saveCache(final PostDataJson postDataJson) {
        final Observable<Object> observable = Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The lock spans the whole read-modify-write, so two saves cannot interleave and
                // lose each other's posts.
                synchronized (DataUtils.class) {
                File file = new File(getCachePath());
                JSONObject jsonObject = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                // A missing file, an unparsable file and a missing list all end in an empty list,
                // so the append below always has a target.
                PostDataJson oldPostDataJson = JSON.parseObject(jsonObject.toString(), PostDataJson.class);
                if (oldPostDataJson == null) {
                    oldPostDataJson = new PostDataJson();
                }

                if (oldPostDataJson.posts == null) {
                    oldPostDataJson.posts = new ArrayList<>();
                }

                // Callers always pass a non-null posts list: loadMore returns early on null, and
                // fetchHis builds a fresh list.
                oldPostDataJson.posts.addAll(postDataJson.posts);

                // Drops the oldest entries from the front. For example, 75 cached plus 10 appended
                // gives 85, and subList(5, 85) keeps the last 80.
                if (oldPostDataJson.posts.size() > cacheCount) {
                    oldPostDataJson.posts = oldPostDataJson.posts.subList(oldPostDataJson.posts.size()-cacheCount, oldPostDataJson.posts.size());
                }

                // The data goes from fastjson to a string to org.json, because saveToFile is given
                // an org.json JSONObject. On a JSONException the write is skipped and the error is
                // only printed.
                String JsonStr = JSON.toJSONString(oldPostDataJson);
                JSONObject object;
                try {
                    object = new JSONObject(JsonStr);
                    FileEx.saveToFile(object, new File(getCachePath()), AppController.kDataCacheCharsetUTF8.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
                // Emitted outside the lock and even when the write failed, so fetchOperateData
                // follows every save attempt.
                subscriber.onNext(new Object());
            }
        });

        observable.subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // There is no observeOn here, so this runs on the io thread, and
                        // fetchOperateData builds its pid list from the adapter there.
                        fetchOperateData();
                    }
                });
    }

    /**
     * Puts a batch from refresh ahead of the cached list. It mirrors saveCache, except for where
     * the posts go and which end is trimmed.
     */
    private void saveFrontCache(final PostDataJson postDataJson) {
        final Observable<Object> observable = Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (DataUtils.class) {
                File file = new File(getCachePath());
                JSONObject jsonObject = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                PostDataJson oldPostDataJson = JSON.parseObject(jsonObject.toString(), PostDataJson.class);
                if (oldPostDataJson == null) {
                    oldPostDataJson = new PostDataJson();
                }

                if (oldPostDataJson.posts == null) {
                    oldPostDataJson.posts = new ArrayList<>();
                }

                // New posts go to index 0 in their server order, ahead of the older cache.
                oldPostDataJson.posts.addAll(0, postDataJson.posts);

                if (oldPostDataJson.posts.size() > cacheCount) {
                    // Keeps the head and drops the oldest entries at the tail. For example, 75
                    // cached plus 10 new gives 85, and subList(0, 80) keeps the first 80.
                    oldPostDataJson.posts = oldPostDataJson.posts.subList(0, cacheCount);
                }

                String JsonStr = JSON.toJSONString(oldPostDataJson);
                JSONObject object;
                try {
                    object = new JSONObject(JsonStr);
                    FileEx.saveToFile(object, new File(getCachePath()), AppController.kDataCacheCharsetUTF8.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
                subscriber.onNext(new Object());
            }
        });

        observable.subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        fetchOperateData();
                    }
                });
    }

    /**
     * Asks RecommendApi.recommend for a new batch and prepends it. The user can call it, and
     * loadCache calls it when the cache is missing or stale.
     */
    public void refresh() {
        Observable<PostDataJson> observable = recommendApi.recommend();

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostDataJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed request reports a count of 0 and has_more true to the listener.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onRefreshed(false, e.getMessage(), 0, true);
                        }
                    }

                    @Override
                    public void onNext(PostDataJson postDataJson) {
                        // A null body or list ends here without notifying the listener.
                        if (postDataJson == null || postDataJson.posts == null) {
                            return;
                        }
                        // drop the first recommendation card entry (type 1000)
                        int position = -1;
                        for (int i = 0; i < postDataJson.posts.size(); i++) {
                            PostJson postJson = postDataJson.posts.get(i);
                            if (postJson.type == 1000) {
                                position = i;
                                break;
                            }
                        }
                        // The card taken out here is placed later by fetchRecCard, at a position
                        // the server chooses.
                        if (position != -1) {
                            postDataJson.posts.remove(position);
                        }

                        // The newest-post mark is taken before deduplication, so it counts posts
                        // that may not be shown.
                        setPostTime(postDataJson.posts);

                        // The confirm request is sent for the whole batch, before duplicates are
                        // removed.
                        recommendConfirm(postDataJson);

                        // An empty batch has nothing to prepend or save, but it still refreshes
                        // the counters of the posts on screen. A non-empty batch reaches
                        // fetchOperateData through saveFrontCache.
                        if (postDataJson.posts.size() != 0) {
                            DataUtils.removeAllDup(adapter, postDataJson.posts);
                            adapter.addFrontData(postDataJson.posts);
                            saveFrontCache(postDataJson);
                        } else {
                            fetchOperateData();
                        }

                        if (listener != null) {
                            listener.onRefreshed(true, "", postDataJson.posts.size(), postDataJson.has_more);
                        }

                        if (adapter.getData().size() < 7) {
                            fetchHis();
                        }

                        // Re-requests the recommendation card with is_refresh 0 after every batch
                        // that is not null, including an empty one.
                        fetchRecCard(0);
                    }
                });
    }

    /**
     * Keeps at most one type-1000 card in the adapter. Any existing cards are removed first. The
     * new card is inserted only when it has items and its pos falls inside the current list; for
     * example, pos 3 with 10 posts qualifies, but pos 10 does not.
     */
    public void fetchRecCard(int is_refresh) {
        Observable<RecommendCardJson> cardJsonObservable = recommendApi.recommendGetCard(is_refresh);
        cardJsonObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RecommendCardJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RecommendCardJson recommendCardJson) {
                if (recommendCardJson.rec_card != null
                        && recommendCardJson.rec_card.rec_items != null
                        && recommendCardJson.rec_card.rec_items.size() > 0
                        && recommendCardJson.rec_card.pos >= 0
                        && recommendCardJson.rec_card.pos < adapter.getData().size()) {

                    // i advances only when nothing was removed, so back-to-back cards are all
                    // removed. The adapter is notified once per removal.
                    for (int i=0; i<adapter.getData().size();) {
                        PostJson mJ = adapter.getData().get(i);
                        if (mJ.type == 1000) {
                            adapter.getData().remove(i);
                            adapter.notifyDataSetChanged();
                        } else {
                            i++;
                        }
                    }
                    adapter.insert(recommendCardJson.rec_card.pos, recommendCardJson.rec_card);
                    // The show report is sent only when a card is actually inserted.
                    ReportManager.getInstance().recFollowListShow();
                } else {
                    // When the server sends no valid card, an old card is still cleared from the
                    // list.
                    for (int i=0; i<adapter.getData().size();) {
                        PostJson mJ = adapter.getData().get(i);
                        if (mJ.type == 1000) {
                            adapter.getData().remove(i);
                            adapter.notifyDataSetChanged();
                        } else {
                            i++;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the pids of non-card posts that have a pid. An empty batch sends an empty array. The
     * response and any error are ignored.
     */
    private void recommendConfirm(final PostDataJson postDataJson) {
        JSONArray array = new JSONArray();
        for (PostJson postJson : postDataJson.posts) {
            if (postJson.type != 1000 && !TextUtils.isEmpty(postJson.pid)) {
                array.add(postJson.pid);
            }
        }
        Observable<EmptyJson> observable = recommendApi.postRecommendConfirm(array);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(EmptyJson emptyJson) {
            }
        });
    }

    /**
     * key_last_post only ever rises to the largest rt seen. For example, stored 500 with posts at
     * rt 480 and 520 saves 520. The value is written back even when it has not changed.
     */
    private void setPostTime(List<PostJson> posts) {
        if (posts != null) {
            long lastTime = AppInstances.getCommonPreference().getLong("key_last_post", 0);

            for (PostJson postJson : posts) {
                if (postJson.rt > lastTime)
                    lastTime = postJson.rt;
            }

            AppInstances.getCommonPreference().edit().putLong("key_last_post", lastTime).apply();
        }
    }

    /**
     * Queries postBaseQuery with the pids of adapter indices 0 to 99. If the adapter is null or
     * empty, an empty array is sent.
     */
    private void fetchOperateData() {

        JSONArray array = new JSONArray();

        if (adapter != null && adapter.getData().size() > 0) {
            for (int i=0; i<adapter.getData().size(); i++) {
                if (i < 100) {
                    array.add(adapter.getData().get(i).pid);
                } else {
                    break;
                }
            }
        }

        Observable<PostOperateData> observable = recommendApi.postBaseQuery(array);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostOperateData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(PostOperateData postOperateData) {
                int i = 0;
                int start = 0;
                // start moves forward by one on each match, and later items scan only from start.
                // This lines up when the response lists pids in request order. For example, with
                // adapter [A, B] and response [B, A], A matches at j=1 and start becomes 1, so B,
                // which sits at j=0, is never matched.
                for (; i < adapter.getData().size();) {
                    if (i < 100) {
                        if (postOperateData.list != null && postOperateData.list.size() > 0) {
                            for (int j = start; j < postOperateData.list.size(); j++) {
                                if (TextUtils.equals(adapter.getData().get(i).pid, postOperateData.list.get(j).pid)) {
                                    PostOperateJson tmp = postOperateData.list.get(j);
                                    PostJson p = adapter.getData().get(i);
                                    start++;
                                    // Only these six counter and state fields are copied; all
                                    // other post fields keep their loaded values.
                                    p.cmts = tmp.cmts;
                                    p.bull_num = tmp.bull_num;
                                    p.bear_num = tmp.bear_num;
                                    p.participate_num = tmp.participate_num;
                                    p.liked = tmp.liked;
                                    p.fine_comments = tmp.fine_comments;
                                }
                            }
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                // A single notify covers every patched item. The live adapter list is then handed
                // to refreshCache.
                adapter.notifyDataSetChanged();
                refreshCache(adapter.getData());
            }
        });
    }

    /**
     * Fetches history posts, appends only those the adapter does not already hold and saves them
     * to the end of the cache. Errors are ignored.
     */
    private void fetchHis() {
        Observable<PostListJson> hisObservable = recommendApi.recommendHis().observeOn(AndroidSchedulers.mainThread());
        hisObservable.subscribe(new Subscriber<PostListJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PostListJson postDataJson) {
                if (postDataJson == null || postDataJson.list == null) {
                    return;
                }
                PostDataJson postData = new PostDataJson();
                postData.posts = new ArrayList<>();
                for (int i=0; i < postDataJson.list.size(); i++) {
                    // List.contains compares by PostJson.equals, not by pid.
                    if (!adapter.getData().contains(postDataJson.list.get(i))) {
                        postData.posts.add(postDataJson.list.get(i));
                    }
                }

                adapter.addData(postData.posts);
                saveCache(postData);
                // Uses the full history list, so skipped duplicates still count toward
                // key_last_post.
                setPostTime(postDataJson.list);
            }
        });
    }

    /**
     * Uses the same recommend() call as refresh but appends the batch. A call made while a request
     * is in flight is dropped.
     */
    public void loadMore() {
        if (!isLoading) {
            isLoading = true;
            Observable<PostDataJson> observable = recommendApi.recommend().observeOn(AndroidSchedulers.mainThread());

            observable.subscribe(new Subscriber<PostDataJson>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    isLoading = false;
                    if (listener != null) {
                        listener.onLoadMore(false, e.getMessage(), true);
                    }
                }

                @Override
                public void onNext(PostDataJson postDataJson) {
                    if (postDataJson == null || postDataJson.posts == null) {
                        isLoading = false;
                        return;
                    }

                    int position = -1;
                    for (int i = 0; i < postDataJson.posts.size(); i++) {
                        PostJson postJson = postDataJson.posts.get(i);
                        if (postJson.type == 1000) {
                            // Only the first type-1000 entry is examined. A card with items stays
                            // in the list under the fixed pid "recommend_rec_list"; a card without
                            // items is removed.
                            if (postJson.rec_items != null && !postJson.rec_items.isEmpty()) {
                                postJson.pid = "recommend_rec_list";
                            } else {
                                position = i;
                            }
                            break;
                        }
                    }
                    if (position != -1) {
                        postDataJson.posts.remove(position);
                    }

                    setPostTime(postDataJson.posts);

                    // The flag is cleared before the listener is called, so a loadMore started
                    // from onLoadMore can go ahead.
                    isLoading = false;
                    if (listener != null) {
                        listener.onLoadMore(true, "", postDataJson.has_more);
                    }

                    // recommendConfirm skips type-1000 entries, so a card kept in the list is not
                    // confirmed.
                    recommendConfirm(postDataJson);
                    // The order is deduplicate, append, then save, and only the new batch is
                    // written to the cache.
                    DataUtils.removeAllDup(adapter, postDataJson.posts);
                    adapter.addData(postDataJson.posts);

                    saveCache(postDataJson);
                }
            });
        }
    }

    private String getCachePath() {
        // Every save method writes this one file, each on its own io subscription, so the writes
        // have no set order between them; each holds the DataUtils lock while it reads and writes.
        return PathManager.instance().dataDir() + "post_recommend_list_tale.dat";
    }


}
