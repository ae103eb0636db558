/*
 * Helpers for lists of posts and messages and for the on-disk cache of recommended posts. The
 * dedup methods remove from an incoming list the items that an adapter's data already holds,
 * matched with List.remove. findPostPositionByPid and copy work on a single list or post. The four
 * cache methods share one pattern: read the whole cache file, change its posts list, and write the
 * file back. They do this on an RxJava io thread, inside a lock on DataUtils.class, and two of
 * them then post a RefreshRecEvent through EventBus.
 */
package io.ixrizo.community.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.AppController;
import io.ixrizo.community.event.RefreshRecEvent;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.my.AtMeJson;
import io.ixrizo.community.json.my.CommentMsgJson;
import io.ixrizo.community.json.my.LikeMsgJson;
import io.ixrizo.community.json.post.PostDataJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.ui.my.AtMeMsgAdapter;
import io.ixrizo.community.ui.my.MyCommentMsgAdapter;
import io.ixrizo.community.ui.my.MyLikeMsgAdapter;
import io.ixrizo.community.ui.post.detail.PostDetailAdapter;
import io.ixrizo.community.ui.recommend.PostAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Static helpers only; the state they share is the cache file under PathManager's data dir and the
 * class-object lock that guards it.
 */
public class DataUtils {


    /**
     * Returns the index of the first post whose pid matches, or -1 for a null list or no match;
     * TextUtils.equals treats two nulls as equal, so a null pid finds a post with a null pid.
     */
    public static int findPostPositionByPid(List<PostJson> list, String pid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PostJson post = list.get(i);
                if (TextUtils.equals(pid, post.pid)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * A copy of the post for one list: each feed keeps its own, as each row counts its comments
     * and votes on the object it holds.
     */
    public static PostJson copy(PostJson post) {
        // The round trip through FastJSON text yields a new object graph, so only the fields
        // FastJSON serialises and reads back reach the copy.
        return JSON.parseObject(JSON.toJSONString(post), PostJson.class);
    }

    /**
     * 末尾10个去重
     *
     * @param adapter
     * @param list
     */
    public static void removeDup(PostAdapter adapter, List<PostJson> list) {
        // An empty or null adapter list, or a null incoming list, leaves the list untouched.
        if (adapter.getData() != null && !adapter.getData().isEmpty() && list != null) {
            int n = 0;
            // Walks the adapter data backwards and checks at most the last 10 items; with 25
            // items, k runs from 24 down to 15 (n = 1..10), and at k = 14 n reaches 11 and the
            // loop breaks.
            for (int k = adapter.getData().size() - 1; k >= 0; k--) {
                n++;
                if (n <= 10) {
                    PostJson post = adapter.getData().get(k);
                    // Removes only the first element equal to this adapter item, so a list holding
                    // it twice keeps one copy.
                    list.remove(post);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 全部去重
     *
     * @param adapter
     * @param list
     */
    public static void removeAllDup(PostAdapter adapter, List<PostJson> list) {
        // Checks every adapter item, not just the tail. Example: adapter [A, B] and list [A, A, C,
        // B]: A is removed twice, the third try fails and n moves to 1, B is removed, the next try
        // fails, and the list ends as [C].
        if (adapter.getData() != null && !adapter.getData().isEmpty() && list != null) {
            int n = 0;
            // stay on the same item until every copy of it is removed from list
            while (n < adapter.getData().size()) {
                PostJson post = adapter.getData().get(n);
                if (!list.remove(post)) {
                    n++;
                }
            }
        }
    }

    /**
     * 赞过该贴的人去重 末尾10个
     *
     * @param adapter
     * @param list
     */
    public static void removeLikeMsgDup(MyLikeMsgAdapter adapter, List<LikeMsgJson> list) {
        // Same last-10 rule as removeDup, applied to like messages; older duplicates beyond the
        // tail stay in the list.
        if (adapter.getData() != null && !adapter.getData().isEmpty() && list != null) {
            int n = 0;
            for (int k = adapter.getData().size() - 1; k >= 0; k--) {
                n++;
                if (n <= 10) {
                    LikeMsgJson post = adapter.getData().get(k);
                    list.remove(post);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Same last-10 rule for comment messages; each tail item removes at most one equal element
     * from the list.
     */
    public static void removeCommentMsgDup(MyCommentMsgAdapter adapter, List<CommentMsgJson> list) {
        if (adapter.getData() != null && !adapter.getData().isEmpty() && list != null) {
            int n = 0;
            for (int k = adapter.getData().size() - 1; k >= 0; k--) {
                n++;
                if (n <= 10) {
                    CommentMsgJson post = adapter.getData().get(k);
                    list.remove(post);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 评论去重
     *
     * @param adapter
     * @param list
     */
    public static void removeCommentDup(PostDetailAdapter adapter, List<CommentJson> list) {
        // Compares only the 10 comments at the end of the detail adapter's data against the new
        // list.
        if (adapter.getData() != null && !adapter.getData().isEmpty() && list != null) {
            int n = 0;
            for (int k = adapter.getData().size() - 1; k >= 0; k--) {
                n++;
                if (n <= 10) {
                    CommentJson comment = adapter.getData().get(k);
                    list.remove(comment);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * @我的消息去重
     *
     * @param adapter
     * @param list
     */
    public static void removeAtMeDup(AtMeMsgAdapter adapter, List<AtMeJson> list) {
        // Same last-10 rule for at-me messages.
        if (adapter.getData() != null && !adapter.getData().isEmpty() && list != null) {
            int n = 0;
            for (int k = adapter.getData().size() - 1; k >= 0; k--) {
                n++;
                if (n <= 10) {
                    AtMeJson comment = adapter.getData().get(k);
                    list.remove(comment);
                } else {
                    break;
                }
            }
        }
    }


    /**
     * 保存到推荐缓存
     *
     * @param postJson
     */
    public static void saveCache(final PostJson postJson) {
        // The OnSubscribe body runs only once subscribed, and subscribeOn(Schedulers.io()) moves
        // it off the calling thread, so saveCache returns before the file is written.
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Each cache method reads, edits and rewrites the same file; locking on the class
                // object keeps two io-thread jobs from interleaving and losing one another's
                // changes.
                synchronized (DataUtils.class) {
                File file = new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat");
                // A null result is handled as an empty cache, so a missing file ends up as an
                // empty object rather than an error.
                JSONObject obj = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (obj == null) {
                    obj = new JSONObject();
                }
                // Parsing "{}" gives a PostDataJson whose posts field is null, which the next
                // check covers.
                PostDataJson postDataJson = JSON.parseObject(obj.toString(), PostDataJson.class);
                if (null == postDataJson) {
                    postDataJson = new PostDataJson();
                }

                if (postDataJson.posts == null) {
                    postDataJson.posts = new ArrayList<>();
                }

                // Replaces only the first cached post with the same pid. A post not already cached
                // is not added, and the file is still rewritten.
                for (int i = 0; i < postDataJson.posts.size(); i++) {
                    PostJson post = postDataJson.posts.get(i);
                    if (TextUtils.equals(post.pid, postJson.pid)) {
                        postDataJson.posts.set(i, postJson);
                        break;
                    }
                }

                // The FastJSON text is turned into an org.json JSONObject because
                // FileEx.saveToFile takes that type.
                String jsonString = JSON.toJSONString(postDataJson);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    FileEx.saveToFile(object, new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat"), AppController.kDataCacheCharsetUTF8.name());
                } catch (JSONException e) {
                    // If the conversion fails, the file keeps its old content.
                    e.printStackTrace();
                }
                }

            }


        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    // The OnSubscribe never calls the subscriber's onNext or onCompleted, so these
                    // callbacks have no result to handle.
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
     * 刷新缓存 通知刷新
     *
     * @param postJson
     */
    public static void saveCacheWithRefresh(final PostJson postJson) {
        // Does the same as saveCache and then posts a RefreshRecEvent, still on the io thread,
        // once the file has been saved.
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (DataUtils.class) {
                File file = new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat");
                JSONObject obj = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (obj == null) {
                    obj = new JSONObject();
                }
                PostDataJson postDataJson = JSON.parseObject(obj.toString(), PostDataJson.class);
                if (null == postDataJson) {
                    postDataJson = new PostDataJson();
                }

                if (postDataJson.posts == null) {
                    postDataJson.posts = new ArrayList<>();
                }

                for (int i = 0; i < postDataJson.posts.size(); i++) {
                    PostJson post = postDataJson.posts.get(i);
                    if (TextUtils.equals(post.pid, postJson.pid)) {
                        postDataJson.posts.set(i, postJson);
                        break;
                    }
                }

                String jsonString = JSON.toJSONString(postDataJson);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    FileEx.saveToFile(object, new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat"), AppController.kDataCacheCharsetUTF8.name());

                    // Posted even when no cached post matched the pid, carrying the post that was
                    // passed in; a JSONException skips both the save and this event.
                    EventBus.getDefault().post(new RefreshRecEvent(postJson.pid, postJson));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }

            }


        }).subscribeOn(Schedulers.io())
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
     * Removes the cached post with this pid, if any, then rewrites the file and posts a
     * RefreshRecEvent, all on an io thread under the class lock.
     */
    public static void deleteCache(final String pid) {
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (DataUtils.class) {
                File file = new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat");
                JSONObject obj = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (obj == null) {
                    obj = new JSONObject();
                }
                PostDataJson postDataJson = JSON.parseObject(obj.toString(), PostDataJson.class);
                if (null == postDataJson) {
                    postDataJson = new PostDataJson();
                }

                if (postDataJson.posts == null) {
                    postDataJson.posts = new ArrayList<>();
                }

                // The index is found first and removed after the loop, so the list is not changed
                // while it is being walked.
                int index = -1;
                for (int i = 0; i < postDataJson.posts.size(); i++) {
                    PostJson post = postDataJson.posts.get(i);
                    if (TextUtils.equals(post.pid, pid)) {
                        index = i;
                        break;
                    }
                }
                // When no post matches, nothing is removed, but the file is rewritten and the
                // event is still posted.
                if (index != -1)
                    postDataJson.posts.remove(index);

                String jsonString = JSON.toJSONString(postDataJson);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    FileEx.saveToFile(object, new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat"), AppController.kDataCacheCharsetUTF8.name());

                    // Unlike saveCacheWithRefresh, the event carries null in place of a post.
                    EventBus.getDefault().post(new RefreshRecEvent(pid, null));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }

            }


        }).subscribeOn(Schedulers.io())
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
     * Empties the cached posts list on an io thread; no event is posted.
     */
    public static void clearCache() {
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (DataUtils.class) {
                File file = new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat");
                JSONObject obj = FileEx.loadFromFile(file, AppController.kDataCacheCharsetUTF8.name());
                if (obj == null) {
                    obj = new JSONObject();
                }
                PostDataJson postDataJson = JSON.parseObject(obj.toString(), PostDataJson.class);
                if (null == postDataJson) {
                    postDataJson = new PostDataJson();
                }

                if (postDataJson.posts == null) {
                    postDataJson.posts = new ArrayList<>();
                }

                // Only posts is emptied; the rest of the parsed object is written back as
                // PostDataJson serialises it.
                postDataJson.posts.clear();

                String jsonString = JSON.toJSONString(postDataJson);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    FileEx.saveToFile(object, new File(PathManager.instance().dataDir() + "post_recommend_list_tale.dat"), AppController.kDataCacheCharsetUTF8.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }

            }


        }).subscribeOn(Schedulers.io())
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


}
