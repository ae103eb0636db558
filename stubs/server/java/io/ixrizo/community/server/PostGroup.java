package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * /api/post/*: the feeds (user, fresh, flash, discover, recommend, follow, tag), detail, create,
 * delete, flash votes, poll votes and the recommendation marks.
 */
final class PostGroup extends Group {

    private static final int MAX_TEXT = 10000;

    PostGroup(StandInServer server) {
        super(server);
        on("/api/post/query", this::userPosts);
        on("/api/post/fresh_query", this::fresh);
        on("/api/post/flash_query", this::flashes);
        on("/api/post/recommend_base_query", this::baseQuery);
        on("/api/post/discover_query", this::discover);
        on("/api/post/detail", c -> obj("post", views.post(live(store, c.need("pid")), c.user())));
        on("/api/post/create", this::create);
        on("/api/post/delete", this::delete);
        on("/api/post/crt_flash_query", this::crtFlashes);
        on("/api/post/recommend_dislike", c -> {
            c.user().dislikedPosts.add(live(store, c.need("pid")).pid);
            return obj();
        });
        on("/api/post/recommend_confirm", c -> {
            Store.User u = c.user();
            for (String pid : c.list("pids")) {
                if (store.post(pid) != null && !u.seen.containsKey(pid)) {
                    u.seen.put(pid, store.nextSeq());
                }
            }
            return obj();
        });
        on("/api/post/flash_press", this::press);
        on("/api/post/option_update_likes", this::vote);
        on("/api/post/recommend_query_v2", this::recommend);
        on("/api/post/history_recommend_query", this::recommendHistory);
        on("/api/post/favor_query", this::followFeed);
        on("/api/post/favor_tags_query", this::tagsFeed);
        on("/api/post/tag_query", this::tagPosts);
    }

    /** A live post, or -2009. */
    static Store.Post live(Store store, String pid) {
        Store.Post p = store.post(pid);
        if (p == null) {
            throw new ApiError(ApiError.NO_POST, "帖子不存在或已被删除");
        }
        return p;
    }

    /** Live posts of the asked types (ptypes) that pass the filter, newest first. */
    List<Store.Post> select(Call c, Predicate<Store.Post> filter) {
        List<Integer> types = c.ptypes();
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.livePosts()) {
            if ((types == null || types.contains(p.type)) && filter.test(p)) {
                list.add(p);
            }
        }
        return list;
    }

    /** A newest-first page under listKey ("posts" or "list"). */
    JSONObject newest(Call c, List<Store.Post> list, String listKey) {
        Store.User viewer = c.viewer;
        return page(Page.byKey(list, c.str("cursor"), c.size(), p -> p.seq), listKey, p -> views.post(p, viewer));
    }

    /** Hot order: net likes and comments, then newest. */
    void hot(List<Store.Post> list) {
        list.sort((a, b) -> {
            int sa = a.likes.size() - a.dislikes.size() + store.commentCount(a.pid);
            int sb = b.likes.size() - b.dislikes.size() + store.commentCount(b.pid);
            return sa != sb ? Integer.compare(sb, sa) : Long.compare(b.seq, a.seq);
        });
    }

    /** A user's posts (p_uid); qtype 2 by heat, else newest first with the pinned post on top. */
    private JSONObject userPosts(Call c) {
        c.user();
        String uid = c.need("p_uid");
        Store.User author = store.users.get(uid);
        if (author == null) {
            throw new ApiError(ApiError.NO_TARGET_USER, "用户不存在");
        }
        List<Store.Post> list = select(c, p -> p.uid.equals(uid));
        if (c.num("qtype", 1) == 2) {
            hot(list);
            return page(Page.byOffset(list, c.str("cursor"), c.size()), "posts", p -> views.post(p, c.viewer));
        }
        Store.Post top = store.post(author.topPid);
        if (top != null && list.remove(top) && c.str("cursor") == null) {
            JSONObject page = newest(c, list, "posts");
            page.getJSONArray("posts").add(0, views.post(top, c.viewer));
            return page;
        }
        return newest(c, list, "posts");
    }

    /** Posts of the media (show_flag 20) or project (10) accounts, optionally in one tag. */
    private JSONObject fresh(Call c) {
        int flag = c.num("show_flag", 0);
        String tid = c.str("tid");
        return newest(c, select(c, p -> {
            Store.User u = store.users.get(p.uid);
            return u != null && u.showFlag == flag && p.type != 4 && (tid == null || p.tids.contains(tid));
        }), "list");
    }

    private JSONObject flashes(Call c) {
        String tid = c.str("tid");
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.livePosts()) {
            if (p.type == 4 && (tid == null || p.tids.contains(tid))) {
                list.add(p);
            }
        }
        return newest(c, list, "list");
    }

    /** Flashes of a tag between from_ts and to_ts (seconds, or milliseconds). */
    private JSONObject crtFlashes(Call c) {
        String tid = c.need("tid");
        long from = seconds(c.lng("from_ts", 0));
        long to = seconds(c.lng("to_ts", Long.MAX_VALUE));
        JSONArray list = new JSONArray();
        for (Store.Post p : store.livePosts()) {
            if (p.type == 4 && p.tids.contains(tid) && p.ct >= from && p.ct <= to) {
                list.add(views.post(p, c.viewer));
            }
        }
        return obj("list", list, "cursor", "", "has_more", false);
    }

    private static long seconds(long t) {
        return t > 100000000000L && t != Long.MAX_VALUE ? t / 1000 : t;
    }

    /** PostOperateData: counters of the asked posts, in the asked order (missing ones left out). */
    private JSONObject baseQuery(Call c) {
        JSONArray list = new JSONArray();
        for (String pid : c.list("pids")) {
            Store.Post p = store.post(pid);
            if (p != null) {
                list.add(views.operate(p, c.viewer));
            }
        }
        return obj("list", list);
    }

    /** Everyone's posts except flashes, newest first. */
    private JSONObject discover(Call c) {
        return newest(c, select(c, p -> p.type != 4), "list");
    }

    private JSONArray imgs(Call c, String key) {
        JSONArray out = new JSONArray();
        for (Object o : c.array(key)) {
            JSONObject img = o instanceof JSONObject ? (JSONObject) o : obj("url", String.valueOf(o));
            if (img.getString("url") == null || img.getString("url").trim().isEmpty()) {
                throw ApiError.badParams(key);
            }
            out.add(obj("url", img.getString("url").trim(), "w", img.getIntValue("w"), "h", img.getIntValue("h")));
        }
        return out;
    }

    /**
     * ptype 2 text and images (img_infos, or imgs as URLs), 3 link (card_title, card_text,
     * card_url, card_img_infos / card_img) or phone article (title, article_items, is_phone),
     * 10 repost (cmt_pid; need_cmt also comments on it), 20 poll (title, text, options). tids
     * must be known tags. Answers the new PostJson.
     */
    private JSONObject create(Call c) {
        Store.User u = c.member();
        int type = c.num("ptype", 2);
        Store.Post p = new Store.Post();
        p.uid = u.uid;
        p.type = type;
        p.text = c.body.getString("text") == null ? "" : c.body.getString("text").trim();
        p.title = c.str("title");
        p.isOrg = c.flag("is_org");
        for (String tid : c.list("tids")) {
            if (!store.tags.containsKey(tid)) {
                throw new ApiError(ApiError.NO_TAG, "话题不存在");
            }
            if (!p.tids.contains(tid)) {
                p.tids.add(tid);
            }
        }
        p.imgs = imgs(c, "img_infos");
        if (p.imgs.isEmpty()) {
            p.imgs = imgs(c, "imgs");
        }
        Store.Post reposted = null;
        switch (type) {
            case 2:
                if (p.text.isEmpty() && p.imgs.isEmpty()) {
                    throw new ApiError(ApiError.BAD_CONTENT, "内容不能为空");
                }
                break;
            case 3:
                if (c.body.get("article_items") != null) {
                    p.isPhone = true;
                    p.articleItems = new JSONArray();
                    for (Object o : c.array("article_items")) {
                        JSONObject item = (JSONObject) o;
                        p.articleItems.add(obj("type", item.getIntValue("type"), "text", item.getString("text"),
                                "url", item.getString("url"), "w", item.getIntValue("w"), "h", item.getIntValue("h")));
                    }
                    if (p.title == null || p.articleItems.isEmpty()) {
                        throw new ApiError(ApiError.BAD_CONTENT, "标题和正文不能为空");
                    }
                } else {
                    p.cardUrl = c.need("card_url");
                    p.cardTitle = c.str("card_title") == null ? p.cardUrl : c.str("card_title");
                    p.cardText = Views.nz(c.str("card_text"));
                    p.cardImgs = imgs(c, "card_img_infos");
                    if (p.cardImgs.isEmpty() && c.str("card_img") != null) {
                        p.cardImgs.add(obj("url", c.str("card_img"), "w", 0, "h", 0));
                    }
                }
                break;
            case 10:
                reposted = live(store, c.need("cmt_pid"));
                p.repostOf = reposted.pid;
                break;
            case 20:
                if (p.title == null) {
                    throw new ApiError(ApiError.BAD_CONTENT, "标题不能为空");
                }
                for (Object o : c.array("options")) {
                    String text = o instanceof JSONObject ? ((JSONObject) o).getString("text") : String.valueOf(o);
                    if (text != null && !text.trim().isEmpty()) {
                        Store.Option opt = new Store.Option();
                        opt.opid = store.newId();
                        opt.text = text.trim();
                        p.options.add(opt);
                    }
                }
                if (p.options.size() < 2) {
                    throw new ApiError(ApiError.BAD_CONTENT, "至少需要两个选项");
                }
                break;
            default:
                throw ApiError.badParams("ptype");
        }
        if (p.text.length() > MAX_TEXT || (p.title != null && p.title.length() > 500)) {
            throw new ApiError(ApiError.BAD_CONTENT, "内容过长");
        }
        p.pid = store.newId();
        p.seq = store.nextSeq();
        p.ct = Store.now();
        p.rt = p.ct;
        store.posts.put(p.pid, p);
        store.mentions(p.text, u.uid, p.pid, null);
        if (reposted != null && c.flag("need_cmt") && !p.text.isEmpty()) {
            CommentGroup.add(store, u, reposted, p.text, null, 1, new JSONArray());
        }
        return views.post(p, u);
    }

    private JSONObject delete(Call c) {
        Store.User u = c.member();
        Store.Post p = live(store, c.need("pid"));
        if (!p.uid.equals(u.uid)) {
            throw new ApiError(ApiError.NOT_OWNER, "只能删除自己的帖子");
        }
        p.deleted = true;
        if (p.pid.equals(u.topPid)) {
            u.topPid = null;
        }
        return obj();
    }

    /** press_type 1 bull, -1 bear, 0 takes the vote back. */
    private JSONObject press(Call c) {
        Store.User u = c.member();
        Store.Post p = live(store, c.need("pid"));
        if (p.type != 4) {
            throw new ApiError(ApiError.BAD_PARAMS, "只能对快讯投票");
        }
        int press = c.num("press_type", 0);
        p.presses.remove(u.uid);
        if (press == 1 || press == -1) {
            p.presses.put(u.uid, press);
        } else if (press != 0) {
            throw ApiError.badParams("press_type");
        }
        return obj();
    }

    /** One option per user: action 1 votes for opid (moving an earlier vote), 0 or 2 takes it back. */
    private JSONObject vote(Call c) {
        Store.User u = c.member();
        Store.Post p = live(store, c.need("pid"));
        String opid = c.need("opid");
        Store.Option chosen = null;
        for (Store.Option o : p.options) {
            if (o.opid.equals(opid)) {
                chosen = o;
            }
        }
        if (chosen == null) {
            throw ApiError.badParams("opid");
        }
        int action = c.num("action", 1);
        for (Store.Option o : p.options) {
            o.likes.remove(u.uid);
        }
        if (action == 1) {
            chosen.likes.put(u.uid, store.nextSeq());
        }
        return obj();
    }

    private boolean recommendable(Store.User me, Store.Post p) {
        if (p.type == 4 || p.uid.equals(me.uid) || me.dislikedPosts.contains(p.pid) || me.noRecUids.contains(p.uid)) {
            return false;
        }
        for (String tid : p.tids) {
            if (me.noRecTids.contains(tid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Up to 10 posts the user was not shown yet (recommend_confirm marks them shown): no flashes, no
     * own posts, none disliked or from users/tags marked not interesting; partner-marked first.
     */
    private JSONObject recommend(Call c) {
        Store.User me = c.user();
        List<Store.Post> list = select(c, p -> recommendable(me, p) && !me.seen.containsKey(p.pid));
        list.sort((a, b) -> a.partnerRecs.isEmpty() != b.partnerRecs.isEmpty()
                ? (a.partnerRecs.isEmpty() ? 1 : -1) : Long.compare(b.seq, a.seq));
        int n = Math.min(10, list.size());
        JSONArray posts = new JSONArray();
        for (int i = 0; i < n; i++) {
            posts.add(views.post(list.get(i), me));
        }
        return obj("posts", posts, "cursor", "", "has_more", list.size() > n);
    }

    /** Posts the user was shown before, most recently shown first. */
    private JSONObject recommendHistory(Call c) {
        Store.User me = c.user();
        List<Store.Post> list = select(c, p -> me.seen.containsKey(p.pid) && recommendable(me, p));
        list.sort((a, b) -> Long.compare(me.seen.get(b.pid), me.seen.get(a.pid)));
        Page<Store.Post> page = Page.byKey(list, c.str("cursor"), c.size(), p -> me.seen.get(p.pid));
        return page(page, "list", p -> views.post(p, me));
    }

    /** Posts of followed users and one's own, or of one's user group (user_group_id). */
    private JSONObject followFeed(Call c) {
        Store.User me = c.user();
        String gid = c.str("user_group_id");
        if (gid != null) {
            Store.UserGroup g = FavorGroup.group(store, me, gid);
            return newest(c, select(c, p -> g.members.contains(p.uid) && p.type != 4), "list");
        }
        return newest(c, select(c, p -> p.type != 4 && (me.following.containsKey(p.uid) || p.uid.equals(me.uid))),
                "list");
    }

    /** Posts in the joined tags, or in one tag (tid). */
    private JSONObject tagsFeed(Call c) {
        Store.User me = c.user();
        String tid = c.str("tid");
        if (tid != null && !store.tags.containsKey(tid)) {
            throw new ApiError(ApiError.NO_TAG, "话题不存在");
        }
        return newest(c, select(c, p -> {
            if (tid != null) {
                return p.tids.contains(tid);
            }
            for (String t : p.tids) {
                if (me.tags.containsKey(t)) {
                    return true;
                }
            }
            return false;
        }), "list");
    }

    /** TagPostDataJson: a tag's posts, qtype 1 newest or 2 hot, and its pinned posts. */
    private JSONObject tagPosts(Call c) {
        String tid = c.need("tid");
        Store.Tag tag = store.tags.get(tid);
        if (tag == null) {
            throw new ApiError(ApiError.NO_TAG, "话题不存在");
        }
        List<Store.Post> list = select(c, p -> p.tids.contains(tid));
        JSONObject page;
        if (c.num("qtype", 1) == 2) {
            hot(list);
            page = page(Page.byOffset(list, c.str("cursor"), c.size()), "posts", p -> views.post(p, c.viewer));
        } else {
            page = newest(c, list, "posts");
        }
        JSONArray top = new JSONArray();
        for (String pid : tag.topPids) {
            Store.Post p = store.post(pid);
            if (p != null) {
                top.add(views.post(p, c.viewer));
            }
        }
        page.put("top_posts", top);
        return page;
    }
}
