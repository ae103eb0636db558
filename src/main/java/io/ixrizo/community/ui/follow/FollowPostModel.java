/*
 * Loads the current user's followed posts into a PostAdapter, filtered either by a user group or
 * by a followed tag, with cursor-based paging, and reports outcomes to a RefreshListener. Callers
 * set the adapter, listener and optional group or tag id, then call refresh followed by loadMore
 * calls with the same type. Each response's cursor is stored and sent with the next loadMore.
 * Responses are observed on the Android main thread, where the adapter and listener are used.
 * refreshGroup separately fetches the followed tags and user groups and broadcasts them as
 * EventBus events.
 */
package io.ixrizo.community.ui.follow;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.follow.FollowApi;
import io.ixrizo.community.api.follow.FollowService;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.UserGroupDataJson;
import io.ixrizo.community.json.folllow.FollowMyTagListJson;
import io.ixrizo.community.json.folllow.FollowPostJson;
import io.ixrizo.community.ui.follow.event.TagGroupEvent;
import io.ixrizo.community.ui.follow.event.UserGroupEvent;
import io.ixrizo.community.ui.recommend.PostAdapter;
import io.ixrizo.community.utils.DataUtils;
import io.ixrizo.community.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FollowPostModel extends ViewModel {
    /**
     * Type codes accepted by refresh and loadMore; any other value sends no request.
     */
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_TAG = 3;
    /**
     * Paging token from the latest successful response of either type. Both types share it, so
     * switching type needs a refresh before loadMore.
     */
    private String cursor;
    /**
     * Optional tag filter for TYPE_TAG; when it is null or empty the tid key is left out of the
     * request.
     */
    private String tid;
    /**
     * Must be set before any post response arrives, because onNext uses it without a null check.
     */
    private PostAdapter adapter;
    /**
     * Optional group filter for TYPE_FOLLOW; when it is null or empty the user_group_id key is
     * left out.
     */
    private String user_group_id;
    private RefreshListener listener;
    private FollowApi followApi;

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setUserGroupId(String user_group_id) {
        this.user_group_id = user_group_id;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setAdapter(PostAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The request carries ptypes and the optional filter but no cursor, so it asks for the first
     * page and replaces the adapter's contents.
     */
    public void refresh(int type) {
        JSONObject json = new JSONObject();
        json.put("ptypes", ServerHelper.getPostType());
        if (type == TYPE_FOLLOW) {
            if (!TextUtils.isEmpty(user_group_id)) {
                json.put("user_group_id", user_group_id);
            }
            HttpEngine.getInstance().create(FollowService.class)
                    .myFollowPosts(json)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FollowPostJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                // On failure the listener gets success false, a network error
                                // message, a count of 0 and a has-more flag of true.
                                listener.onRefreshed(false, "网络不给力哦~", 0, true);
                            }
                        }

                        @Override
                        public void onNext(FollowPostJson followPostJson) {
                            if (type == TYPE_FOLLOW) {
                                // A null body or null list counts as a successful empty page:
                                // count 0 and no more pages, with the adapter and cursor left
                                // unchanged.
                                if (followPostJson == null || followPostJson.list == null) {
                                    if (listener != null) {
                                        listener.onRefreshed(true, "", 0, false);
                                    }
                                    return;
                                }

                                // The listener hears the page size and has_more before the adapter
                                // is filled. For example, a 20-item page with has_more true gives
                                // onRefreshed(true, "", 20, true).
                                if (listener != null) {
                                    listener.onRefreshed(true, "", followPostJson.list.size(), followPostJson
                                            .has_more);
                                }

                                // Storing the cursor lets the next loadMore continue after this
                                // page.
                                cursor = followPostJson.cursor;
                                adapter.setData(followPostJson.list);
                            }
                        }
                    });
        } else if (type == TYPE_TAG) {
            // Same flow as the follow branch, but it uses the tag query endpoint and the tid
            // filter.
            if (!TextUtils.isEmpty(tid)) {
                json.put("tid", tid);
            }
            HttpEngine.getInstance().create(FollowService.class)
                    .myFollowPostsFavorTagsQuery(json)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FollowPostJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                listener.onRefreshed(false, "网络不给力哦~", 0, true);
                            }
                        }

                        @Override
                        public void onNext(FollowPostJson followPostJson) {
                            if (type == TYPE_TAG) {
                                if (followPostJson == null || followPostJson.list == null) {
                                    if (listener != null) {
                                        listener.onRefreshed(true, "", 0, false);
                                    }
                                    return;
                                }
                                if (listener != null) {
                                    listener.onRefreshed(true, "", followPostJson.list.size(), followPostJson
                                            .has_more);
                                }
                                cursor = followPostJson.cursor;
                                adapter.setData(followPostJson.list);
                            }
                        }
                    });
        }
    }

    public void loadMore(int type) {
        JSONObject json = new JSONObject();
        json.put("ptypes", ServerHelper.getPostType());
        // Sends whatever cursor the last response stored, or null if no response has set it yet.
        json.put("cursor", cursor);
        if (type == TYPE_FOLLOW) {
            if (!TextUtils.isEmpty(user_group_id)) {
                json.put("user_group_id", user_group_id);
            }
            HttpEngine.getInstance().create(FollowService.class)
                    .myFollowPosts(json)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FollowPostJson>() {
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
                        public void onNext(FollowPostJson followPostJson) {
                            if (type == TYPE_FOLLOW) {
                                // Unlike refresh, a null body or list here ends silently, with no
                                // listener call, cursor update or data change.
                                if (followPostJson == null || followPostJson.list == null) {
                                    return;
                                }
                                cursor = followPostJson.cursor;
                                // The new page goes through DataUtils.removeDup together with the
                                // adapter before the same list object is appended.
                                DataUtils.removeDup(adapter, followPostJson.list);
                                adapter.addData(followPostJson.list);
                                // Here the listener is called after the data is appended, and it
                                // gets only success and has_more, not a count.
                                if (listener != null) {
                                    listener.onLoadMore(true, "", followPostJson.has_more);
                                }
                            }
                        }
                    });
        } else if (type == TYPE_TAG) {
            if (!TextUtils.isEmpty(tid)) {
                json.put("tid", tid);
            }
            HttpEngine.getInstance().create(FollowService.class)
                    .myFollowPostsFavorTagsQuery(json)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FollowPostJson>() {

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
                        public void onNext(FollowPostJson followPostJson) {
                            // Mirrors the follow branch, using the tag query endpoint and the tid
                            // filter.
                            if (type == TYPE_TAG) {
                                if (followPostJson == null || followPostJson.list == null) {
                                    return;
                                }
                                cursor = followPostJson.cursor;
                                DataUtils.removeDup(adapter, followPostJson.list);
                                adapter.addData(followPostJson.list);
                                if (listener != null) {
                                    listener.onLoadMore(true, "", followPostJson.has_more);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Creates one FollowApi on first use and reuses it. It then starts two independent requests,
     * so the tag and user-group events may arrive in either order, and one can fail while the
     * other succeeds.
     */
    public void refreshGroup() {
        if (followApi == null) {
            followApi = new FollowApi();
        }
        followApi.followTags()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowMyTagListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors show the exception message as a toast and post nothing to
                        // EventBus.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(FollowMyTagListJson tagListJson) {
                        // A null response posts no event; a response whose list is null still
                        // posts an event carrying null.
                        if (tagListJson != null) {
                            TagGroupEvent tagGroupEvent = new TagGroupEvent(tagListJson.list);
                            EventBus.getDefault().post(tagGroupEvent);
                        }

                    }
                });
        followApi.followMyUserGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserGroupDataJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(UserGroupDataJson userGroupDataJson) {
                        if (userGroupDataJson != null) {
                            // Delivers the user_groups list to EventBus subscribers, posted from
                            // the main-thread callback.
                            UserGroupEvent userGroupEvent = new UserGroupEvent(userGroupDataJson.user_groups);
                            EventBus.getDefault().post(userGroupEvent);
                        }
                    }
                });
    }
}
