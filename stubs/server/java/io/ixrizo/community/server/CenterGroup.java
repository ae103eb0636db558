package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/center/*: home pages, follow and fan lists, joined tags, who liked or voted on a post, a
 * tag's members, the message histories (likes, replies, mentions, notices) and the badges.
 */
final class CenterGroup extends Group {

    CenterGroup(StandInServer server) {
        super(server);
        on("/api/center/get_my_homepage", c -> obj("user", views.member(c.user(), c.user())));
        on("/api/center/get_user_homepage", c -> obj("user", views.member(user(c.need("dst_uid")), c.user())));
        on("/api/center/get_tag_favored_users", this::tagMembers);
        on("/api/center/get_post_bb_users", this::pressers);
        on("/api/center/get_post_liked_users", this::likers);
        on("/api/center/get_my_notices", this::notices);
        on("/api/center/get_likes_to_me_history", this::likes);
        on("/api/center/get_reply_to_me_history", this::replies);
        on("/api/center/get_at_to_me_history", this::mentions);
        on("/api/center/get_my_fans", c -> {
            Store.User me = c.user();
            JSONObject page = fans(c, me);
            if (c.flag("reset_badge")) {
                me.readFans = store.currentSeq();
            }
            return page;
        });
        on("/api/center/get_user_fans", c -> {
            c.user();
            return fans(c, user(c.need("to_uid")));
        });
        on("/api/center/get_my_favored_people", c -> followed(c, c.user()));
        on("/api/center/get_user_favored_people", c -> {
            c.user();
            return followed(c, user(c.need("dst_uid")));
        });
        on("/api/center/get_my_favored_tags", c -> obj("tags", joined(c.user(), c.user(), 0)));
        on("/api/center/get_user_favored_tags", c -> obj("tags", joined(user(c.need("dst_uid")), c.user(), 0)));
        on("/api/center/get_my_favored_coin_tags", c -> obj("tags", joined(c.user(), c.user(), 2)));
        on("/api/center/get_my_badges", this::badges);
    }

    private Store.User user(String uid) {
        Store.User u = store.users.get(uid);
        if (u == null) {
            throw new ApiError(ApiError.NO_TARGET_USER, "用户不存在");
        }
        return u;
    }

    /** UserDataJson of a tag's members, latest joined first. */
    private JSONObject tagMembers(Call c) {
        String tid = c.need("tid");
        if (!store.tags.containsKey(tid)) {
            throw new ApiError(ApiError.NO_TAG, "话题不存在");
        }
        return page(Page.byKey(store.membersOf(tid), c.str("cursor"), c.size(), u -> u.tags.get(tid)), "list",
                u -> views.member(u, c.viewer));
    }

    /** Voters of a flash on one side (press_type 1 bull, -1 bear), latest first. */
    private JSONObject pressers(Call c) {
        Store.Post p = PostGroup.live(store, c.need("pid"));
        int side = c.num("press_type", 1) > 0 ? 1 : -1;
        List<Store.User> list = new ArrayList<>();
        p.presses.forEach((uid, v) -> {
            if (v == side && store.users.containsKey(uid)) {
                list.add(0, store.users.get(uid));
            }
        });
        return page(Page.byOffset(list, c.str("cursor"), c.size()), "list", u -> views.member(u, c.viewer));
    }

    private JSONObject likers(Call c) {
        Store.Post p = PostGroup.live(store, c.need("pid"));
        List<Store.User> list = new ArrayList<>();
        p.likes.forEach((uid, seq) -> {
            if (store.users.containsKey(uid)) {
                list.add(0, store.users.get(uid));
            }
        });
        return page(Page.byKey(list, c.str("cursor"), c.size(), u -> p.likes.get(u.uid)), "list",
                u -> views.member(u, c.viewer));
    }

    /** FunsDataJson of a user's fans, latest first. */
    private JSONObject fans(Call c, Store.User of) {
        return page(Page.byKey(store.fansOf(of.uid), c.str("cursor"), c.size(), u -> u.following.get(of.uid)), "users",
                u -> views.member(u, c.viewer));
    }

    /** Users someone follows, latest first; word filters on the nick. */
    private JSONObject followed(Call c, Store.User of) {
        String word = c.str("word");
        List<Store.User> list = new ArrayList<>();
        of.following.forEach((uid, seq) -> {
            Store.User u = store.users.get(uid);
            if (u != null && (word == null || u.nick.toLowerCase().contains(word.toLowerCase()))) {
                list.add(0, u);
            }
        });
        return page(Page.byKey(list, c.str("cursor"), c.size(), u -> of.following.get(u.uid)), "users",
                u -> views.member(u, c.viewer));
    }

    /** Joined tags (of one ttype when given), latest first. */
    private JSONArray joined(Store.User of, Store.User viewer, int ttype) {
        List<String> tids = new ArrayList<>();
        of.tags.forEach((tid, seq) -> {
            Store.Tag t = store.tags.get(tid);
            if (t != null && (ttype == 0 || t.ttype == ttype)) {
                tids.add(0, tid);
            }
        });
        return views.tags(tids, viewer);
    }

    private JSONObject notices(Call c) {
        Store.User me = c.user();
        long read = me.readNotices;
        Page<Store.Event> events = Page.byKey(store.eventsTo(me.uid, "notice"), c.str("cursor"), c.size(), e -> e.seq);
        JSONObject page = page(events, "list",
                e -> obj("nid", e.id, "ct", e.ct, "uid", me.uid, "ntype", e.ntype, "scheme", Views.nz(e.scheme),
                        "text", Views.nz(e.text), "title", Views.nz(e.title), "status", e.seq > read ? 0 : 1));
        if (c.str("cursor") == null) {
            me.readNotices = store.currentSeq();
        }
        return page;
    }

    /** LikeMsgDataJson: likes of one's posts and comments. */
    private JSONObject likes(Call c) {
        Store.User me = c.user();
        Page<Store.Event> events = Page.byKey(store.eventsTo(me.uid, "like"), c.str("cursor"), c.size(), e -> e.seq);
        JSONObject page = page(events, "likes",
                e -> {
                    JSONObject j = obj("hid", e.id, "ct", e.ct, "post", views.post(store.post(e.pid), me),
                            "user", views.member(store.users.get(e.fromUid), me));
                    if (e.cid != null) {
                        j.put("cmt", views.comment(store.comment(e.cid), me, false, false));
                    }
                    return j;
                });
        if (c.flag("reset_badge")) {
            me.readLikes = store.currentSeq();
        }
        return page;
    }

    /** CommentMsgDataJson: comments on one's posts and replies to one's comments. */
    private JSONObject replies(Call c) {
        Store.User me = c.user();
        Page<Store.Event> events = Page.byKey(store.eventsTo(me.uid, "reply"), c.str("cursor"), c.size(), e -> e.seq);
        JSONObject page = page(events, "replies",
                e -> {
                    JSONObject j = obj("hid", e.id, "ct", e.ct, "to_post", views.post(store.post(e.pid), me),
                            "from_cmt", views.comment(store.comment(e.cid), me, false, false),
                            "user", views.member(store.users.get(e.fromUid), me));
                    if (e.toCid != null) {
                        j.put("to_cmt", views.comment(store.comment(e.toCid), me, false, false));
                    }
                    return j;
                });
        if (c.flag("reset_badge")) {
            me.readReplies = store.currentSeq();
        }
        return page;
    }

    /** AtMeDataJson: mentions in posts (otype 2) and comments (otype 4). */
    private JSONObject mentions(Call c) {
        Store.User me = c.user();
        Page<Store.Event> events = Page.byKey(store.eventsTo(me.uid, "at"), c.str("cursor"), c.size(), e -> e.seq);
        JSONObject page = page(events, "list",
                e -> {
                    JSONObject j = obj("his_id", e.id, "otype", e.otype, "post", views.post(store.post(e.pid), me));
                    if (e.cid != null) {
                        j.put("comment", views.comment(store.comment(e.cid), me, false, true));
                    }
                    return j;
                });
        if (c.str("cursor") == null) {
            me.readAt = store.currentSeq();
        }
        return page;
    }

    /**
     * BadgeJson: unread likes, replies, fans, notices and mentions; new_flash counts flashes after
     * last_flash_ct, new_rec_post posts of the asked types by others after last_post_rt.
     */
    private JSONObject badges(Call c) {
        Store.User me = c.user();
        long lastPost = c.lng("last_post_rt", -1);
        long lastFlash = c.lng("last_flash_ct", -1);
        List<Integer> types = c.ptypes();
        int flashes = 0;
        int posts = 0;
        for (Store.Post p : store.livePosts()) {
            if (p.type == 4) {
                if (lastFlash >= 0 && p.ct > lastFlash) {
                    flashes++;
                }
            } else if (lastPost >= 0 && p.rt > lastPost && !p.uid.equals(me.uid)
                    && (types == null || types.contains(p.type)) && !me.seen.containsKey(p.pid)) {
                posts++;
            }
        }
        return obj("new_likes_to_me", views.newLikes(me), "new_cmt_to_me", views.newReplies(me),
                "new_fans_to_me", views.newFans(me), "wallet_changed", RewardGroup.walletChanged(me), "new_notices_to_me", views.newNotices(me),
                "new_flash", flashes, "new_rec_post", posts, "new_at_to_me", views.newAt(me));
    }
}
