package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * /api/favor/*: following users and joining tags, one's user groups, collections, likes of posts
 * and comments, and pinning a post (profile) or a tag (my tags).
 */
final class FavorGroup extends Group {

    FavorGroup(StandInServer server) {
        super(server);
        on("/api/favor/update_my_favors", this::follow);
        on("/api/favor/create_user_group", this::createGroup);
        on("/api/favor/update_user_group", this::updateGroup);
        on("/api/favor/delete_user_group", c -> {
            Store.UserGroup g = group(store, c.member(), c.need("user_group_id"));
            store.groups.remove(g.id);
            return obj();
        });
        on("/api/favor/get_my_user_groups", c -> {
            Store.User me = c.user();
            JSONArray list = new JSONArray();
            for (Store.UserGroup g : store.groups.values()) {
                if (g.uid.equals(me.uid)) {
                    list.add(group(g, me));
                }
            }
            return obj("user_groups", list);
        });
        on("/api/favor/get_user_group_detail", c -> {
            Store.User me = c.user();
            return obj("user_group", group(group(store, me, c.need("user_group_id")), me));
        });
        on("/api/favor/get_my_tags", c -> obj("tags", myTags(c.user())));
        on("/api/favor/get_favor_user_posts", this::followedPosts);
        on("/api/favor/update_my_collections", this::collect);
        on("/api/favor/get_my_collections", this::collections);
        on("/api/favor/update_top_post", this::topPost);
        on("/api/favor/update_post_likes", this::likePost);
        on("/api/favor/update_comment_likes", this::likeComment);
        on("/api/favor/update_top_tag", this::topTag);
    }

    /** One's own group, or -2101. */
    static Store.UserGroup group(Store store, Store.User me, String id) {
        Store.UserGroup g = store.groups.get(id);
        if (g == null || !g.uid.equals(me.uid)) {
            throw new ApiError(ApiError.NO_GROUP, "分组不存在");
        }
        return g;
    }

    /** UserGroupItemJson. */
    private JSONObject group(Store.UserGroup g, Store.User viewer) {
        List<Store.User> members = new ArrayList<>();
        for (String uid : g.members) {
            Store.User u = store.users.get(uid);
            if (u != null) {
                members.add(u);
            }
        }
        return obj("user_group_id", g.id, "uid", g.uid, "name", g.name, "member_count", members.size(),
                "members", views.members(members, viewer), "ct", g.ct);
    }

    /** Joined tags as MemberTagJson: pinned ones first, then the latest joined. */
    JSONArray myTags(Store.User me) {
        List<String> tids = new ArrayList<>();
        for (String tid : me.topTags) {
            if (me.tags.containsKey(tid)) {
                tids.add(tid);
            }
        }
        List<String> rest = new ArrayList<>(me.tags.keySet());
        Collections.reverse(rest);
        for (String tid : rest) {
            if (!tids.contains(tid)) {
                tids.add(tid);
            }
        }
        return views.tags(tids, me);
    }

    private Store.User target(String uid, Store.User me) {
        if (!store.users.containsKey(uid)) {
            throw new ApiError(ApiError.NO_TARGET_USER, "用户不存在");
        }
        if (uid.equals(me.uid)) {
            throw new ApiError(ApiError.SELF, "不能关注自己");
        }
        return store.users.get(uid);
    }

    private Store.Tag tag(String tid) {
        Store.Tag t = store.tags.get(tid);
        if (t == null) {
            throw new ApiError(ApiError.NO_TAG, "话题不存在");
        }
        return t;
    }

    /** new_uids / del_uids follow and unfollow users, new_tids / del_tids join and leave tags. */
    private JSONObject follow(Call c) {
        Store.User me = c.user();
        List<String> newUids = c.list("new_uids");
        List<String> delUids = c.list("del_uids");
        List<String> newTids = c.list("new_tids");
        List<String> delTids = c.list("del_tids");
        if (newUids.isEmpty() && delUids.isEmpty() && newTids.isEmpty() && delTids.isEmpty()) {
            throw ApiError.badParams("new_uids");
        }
        for (String uid : newUids) {
            target(uid, me);
        }
        for (String tid : newTids) {
            tag(tid);
        }
        for (String uid : newUids) {
            if (!me.following.containsKey(uid)) {
                me.following.put(uid, store.nextSeq());
            }
        }
        for (String uid : delUids) {
            me.following.remove(uid);
            for (Store.UserGroup g : store.groups.values()) {
                if (g.uid.equals(me.uid)) {
                    g.members.remove(uid);
                }
            }
        }
        for (String tid : newTids) {
            if (!me.tags.containsKey(tid)) {
                me.tags.put(tid, store.nextSeq());
            }
        }
        for (String tid : delTids) {
            me.tags.remove(tid);
            me.topTags.remove(tid);
        }
        return obj();
    }

    private String groupName(Call c, Store.User me, Store.UserGroup self) {
        String name = c.need("name");
        if (name.length() > 20) {
            throw new ApiError(ApiError.BAD_CONTENT, "分组名称不能超过20个字");
        }
        for (Store.UserGroup g : store.groups.values()) {
            if (g != self && g.uid.equals(me.uid) && g.name.equals(name)) {
                throw new ApiError(ApiError.BAD_CONTENT, "分组名称已存在");
            }
        }
        return name;
    }

    private JSONObject createGroup(Call c) {
        Store.User me = c.member();
        Store.UserGroup g = new Store.UserGroup();
        g.name = groupName(c, me, null);
        g.id = store.newId();
        g.uid = me.uid;
        g.seq = store.nextSeq();
        g.ct = Store.now();
        store.groups.put(g.id, g);
        return obj("user_group", group(g, me));
    }

    /** user_group_id (or user_group_ids): rename with name, add new_uids, remove del_uids. */
    private JSONObject updateGroup(Call c) {
        Store.User me = c.member();
        List<String> ids = c.list("user_group_ids");
        if (c.str("user_group_id") != null) {
            ids.add(c.str("user_group_id"));
        }
        if (ids.isEmpty()) {
            throw ApiError.badParams("user_group_id");
        }
        List<Store.UserGroup> groups = new ArrayList<>();
        for (String id : ids) {
            groups.add(group(store, me, id));
        }
        List<String> add = c.list("new_uids");
        for (String uid : add) {
            if (!store.users.containsKey(uid)) {
                throw new ApiError(ApiError.NO_TARGET_USER, "用户不存在");
            }
        }
        for (Store.UserGroup g : groups) {
            if (c.str("name") != null && groups.size() == 1) {
                g.name = groupName(c, me, g);
            }
            for (String uid : add) {
                if (!g.members.contains(uid)) {
                    g.members.add(uid);
                }
            }
            g.members.removeAll(c.list("del_uids"));
        }
        return obj();
    }

    /** Posts of followed users (or of a group's members), optionally in one tag. */
    private JSONObject followedPosts(Call c) {
        Store.User me = c.user();
        String gid = c.str("user_group_id");
        String tid = c.str("tid");
        List<String> uids = gid == null ? new ArrayList<>(me.following.keySet()) : group(store, me, gid).members;
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.livePosts()) {
            if (uids.contains(p.uid) && p.type != 4 && (tid == null || p.tids.contains(tid))) {
                list.add(p);
            }
        }
        return page(Page.byKey(list, c.str("cursor"), c.size(), p -> p.seq), "posts", p -> views.post(p, me));
    }

    private JSONObject collect(Call c) {
        Store.User me = c.member();
        List<String> add = c.list("new_pids");
        List<String> del = c.list("del_pids");
        if (add.isEmpty() && del.isEmpty()) {
            throw ApiError.badParams("new_pids");
        }
        for (String pid : add) {
            PostGroup.live(store, pid);
        }
        for (String pid : add) {
            if (!me.collections.containsKey(pid)) {
                me.collections.put(pid, store.nextSeq());
            }
        }
        for (String pid : del) {
            me.collections.remove(pid);
        }
        return obj();
    }

    /** Collected live posts, latest collected first; word filters on the text. */
    private JSONObject collections(Call c) {
        Store.User me = c.member();
        String word = c.str("word");
        List<Store.Post> list = new ArrayList<>();
        for (String pid : me.collections.keySet()) {
            Store.Post p = store.post(pid);
            if (p != null && (word == null || SearchGroup.matches(p, word))) {
                list.add(0, p);
            }
        }
        return page(Page.byKey(list, c.str("cursor"), c.size(), p -> me.collections.get(p.pid)), "list",
                p -> views.post(p, me));
    }

    private JSONObject topPost(Call c) {
        Store.User me = c.member();
        String del = c.str("del_pid");
        String add = c.str("new_pid");
        if (del != null && del.equals(me.topPid)) {
            me.topPid = null;
        }
        if (add != null) {
            Store.Post p = PostGroup.live(store, add);
            if (!p.uid.equals(me.uid)) {
                throw new ApiError(ApiError.NOT_OWNER, "只能置顶自己的帖子");
            }
            me.topPid = p.pid;
        }
        return obj();
    }

    /** action 1 like, 2 take the like back, 3 dislike, 4 take the dislike back. */
    private static void like(Store store, Store.User me, Map<String, Long> likes,
                             Map<String, Long> dislikes, int action) {
        switch (action) {
            case 1:
                dislikes.remove(me.uid);
                likes.putIfAbsent(me.uid, store.nextSeq());
                break;
            case 2:
                likes.remove(me.uid);
                break;
            case 3:
                likes.remove(me.uid);
                dislikes.putIfAbsent(me.uid, store.nextSeq());
                break;
            case 4:
                dislikes.remove(me.uid);
                break;
            default:
                throw ApiError.badParams("action");
        }
    }

    private JSONObject likePost(Call c) {
        Store.User me = c.member();
        Store.Post p = PostGroup.live(store, c.need("pid"));
        int action = c.num("action", 1);
        boolean had = p.likes.containsKey(me.uid);
        like(store, me, p.likes, p.dislikes, action);
        boolean has = p.likes.containsKey(me.uid);
        if (!had && has && !p.uid.equals(me.uid)) {
            Store.Event e = store.addEvent("like", p.uid, me.uid);
            e.pid = p.pid;
        } else if (had && !has) {
            store.dropLikeEvent(p.uid, me.uid, p.pid, null);
        }
        return obj();
    }

    private JSONObject likeComment(Call c) {
        Store.User me = c.member();
        Store.Comment cm = CommentGroup.live(store, c.need("cid"));
        PostGroup.live(store, cm.pid);
        int action = c.num("action", 1);
        boolean had = cm.likes.containsKey(me.uid);
        like(store, me, cm.likes, cm.dislikes, action);
        boolean has = cm.likes.containsKey(me.uid);
        if (!had && has && !cm.uid.equals(me.uid)) {
            Store.Event e = store.addEvent("like", cm.uid, me.uid);
            e.pid = cm.pid;
            e.cid = cm.cid;
        } else if (had && !has) {
            store.dropLikeEvent(cm.uid, me.uid, cm.pid, cm.cid);
        }
        return obj();
    }

    private JSONObject topTag(Call c) {
        Store.User me = c.user();
        String add = c.str("new_tid");
        String del = c.str("del_tid");
        if (add == null && del == null) {
            throw ApiError.badParams("new_tid");
        }
        if (del != null) {
            me.topTags.remove(del);
        }
        if (add != null) {
            tag(add);
            if (!me.tags.containsKey(add)) {
                throw new ApiError(ApiError.NO_TAG, "请先加入该话题");
            }
            me.topTags.remove(add);
            me.topTags.add(add);
        }
        return obj();
    }
}
