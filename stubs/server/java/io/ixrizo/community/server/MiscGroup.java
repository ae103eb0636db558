package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The small groups: /api/discovery/all, /api/ad/* (banners and the media/project accounts),
 * /api/recommend/* (interest and recommendation cards) and /api/partner/* (the co-building
 * channel of partner accounts).
 */
final class MiscGroup extends Group {

    MiscGroup(StandInServer server) {
        super(server);
        on("/api/discovery/all", c -> {
            JSONObject d = store.seed.getJSONObject("discovery");
            return obj("featured_contents_list", views.seedItems(d.getJSONArray("featured_contents_list")),
                    "pivot_details_list", views.seedItems(d.getJSONArray("pivot_details_list")),
                    "hot_games_list", views.seedItems(d.getJSONArray("hot_games_list")));
        });
        on("/api/ad/get_banner", c -> obj("list", views.seedItems(banners("home"))));
        on("/api/ad/get_tag_banner", c -> obj("list", views.seedItems(banners("tag"))));
        on("/api/ad/get_show_banner", this::showBanner);
        on("/api/ad/get_show_users", this::showUsers);
        on("/api/recommend/update_interest", this::updateInterest);
        on("/api/recommend/get_rec_card", this::recCard);
        on("/api/partner/post_query", this::partnerPosts);
        on("/api/partner/post_rec", this::partnerRec);
    }

    /** BannerJson items of the seed for one place ("home", "tag"). */
    private JSONArray banners(String place) {
        return store.seed.getJSONObject("banners").getJSONArray(place);
    }

    /** Accounts with the show flag (10 projects, 20 media), by the likes their posts got this week. */
    private List<Store.User> showUsersOf(int flag) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u.showFlag == flag && flag != 0) {
                list.add(u);
            }
        }
        long weekAgo = Store.now() - 7 * 86400;
        list.sort((a, b) -> Integer.compare(weekScore(b, weekAgo), weekScore(a, weekAgo)));
        return list;
    }

    private int weekScore(Store.User u, long since) {
        int score = 0;
        for (Store.Post p : store.posts.values()) {
            if (!p.deleted && p.uid.equals(u.uid) && p.ct >= since) {
                score += 1 + p.likes.size() + store.commentCount(p.pid);
            }
        }
        return score;
    }

    /** RecListDataJson: the accounts of the flag as user items, and their pinned posts. */
    private JSONObject showBanner(Call c) {
        int flag = c.num("show_flag", 0);
        JSONArray list = new JSONArray();
        JSONArray top = new JSONArray();
        for (Store.User u : showUsersOf(flag)) {
            list.add(obj("content_type", 1, "user", views.member(u, c.viewer), "ttype", 0));
            Store.Post p = store.post(u.topPid);
            if (p != null) {
                top.add(views.post(p, c.viewer));
            }
        }
        return obj("top_posts", top, "list", list);
    }

    private JSONObject showUsers(Call c) {
        Page<Store.User> page = Page.byOffset(showUsersOf(c.num("show_flag", 0)), c.str("cursor"), c.size());
        return page(page, "list", u -> views.member(u, c.viewer));
    }

    private JSONObject updateInterest(Call c) {
        Store.User u = c.user();
        String uid = c.str("no_rec_uid");
        String tid = c.str("no_rec_tid");
        if (uid == null && tid == null) {
            throw ApiError.badParams("no_rec_uid");
        }
        if (uid != null) {
            if (!store.users.containsKey(uid)) {
                throw new ApiError(ApiError.NO_TARGET_USER, "用户不存在");
            }
            u.noRecUids.add(uid);
        }
        if (tid != null) {
            if (!store.tags.containsKey(tid)) {
                throw new ApiError(ApiError.NO_TAG, "话题不存在");
            }
            u.noRecTids.add(tid);
        }
        return obj();
    }

    /**
     * RecommendCardJson: a card (a post of type 1000 at position 3) of users the asker does not
     * follow (content_type 1) and tags not joined (content_type 3), most followed first; the
     * asked content_type limits it to one kind; is_refresh 1 moves on to the next ones.
     */
    private JSONObject recCard(Call c) {
        Store.User me = c.user();
        int kind = c.num("content_type", 0);
        List<Store.User> users = new ArrayList<>();
        if (kind == 0 || kind == 1) {
            for (Store.User u : store.users.values()) {
                if (u != me && !u.isGuest() && !me.following.containsKey(u.uid) && !me.noRecUids.contains(u.uid)) {
                    users.add(u);
                }
            }
            users.sort((a, b) -> Integer.compare(store.fansOf(b.uid).size(), store.fansOf(a.uid).size()));
        }
        List<Store.Tag> tags = new ArrayList<>();
        if (kind == 0 || kind == 3) {
            for (Store.Tag t : store.tags.values()) {
                if (!me.tags.containsKey(t.tid) && !me.noRecTids.contains(t.tid)) {
                    tags.add(t);
                }
            }
            tags.sort((a, b) -> Integer.compare(store.membersOf(b.tid).size(), store.membersOf(a.tid).size()));
        }
        int max = kind == 0 ? 4 : 12;
        if (c.num("is_refresh", 0) == 1) {
            rotate(users, me.seen.size() + store.currentSeq());
            rotate(tags, me.seen.size() + store.currentSeq());
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < users.size() && i < max; i++) {
            items.add(obj("content_type", 1, "user", views.member(users.get(i), me), "ttype", 0));
        }
        for (int i = 0; i < tags.size() && i < max; i++) {
            items.add(obj("content_type", 3, "tag", views.tag(tags.get(i), me), "ttype", tags.get(i).ttype));
        }
        if (items.isEmpty()) {
            return obj();
        }
        return obj("rec_card", obj("pid", "", "type", 1000, "pos", 3, "rec_items", items, "imgs", new JSONArray(),
                "tags", new JSONArray(), "text", "", "title", ""));
    }

    private static <T> void rotate(List<T> list, long by) {
        if (list.size() > 1) {
            Collections.rotate(list, -(int) (by % list.size()));
        }
    }

    private Store.User partner(Call c) {
        Store.User u = c.member();
        if (!u.partner) {
            throw new ApiError(ApiError.NOT_OWNER, "仅社区共建成员可用");
        }
        return u;
    }

    /** Posts of members (no staff, no flashes) the partner has not marked yet, newest first. */
    private JSONObject partnerPosts(Call c) {
        Store.User u = partner(c);
        List<Integer> types = c.ptypes();
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.livePosts()) {
            if (!p.seed && p.type != 4 && (types == null || types.contains(p.type)) && !p.partnerRecs.contains(u.uid)) {
                list.add(p);
            }
        }
        return page(Page.byKey(list, c.str("cursor"), c.size(), p -> p.seq), "list", p -> views.post(p, u));
    }

    private JSONObject partnerRec(Call c) {
        Store.User u = partner(c);
        Store.Post p = PostGroup.live(store, c.need("pid"));
        p.partnerRecs.add(u.uid);
        return obj();
    }
}
