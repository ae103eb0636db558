package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * /api/comment/*: a post's comments (sorted, filtered), a user's comments, a comment thread,
 * create and delete.
 */
final class CommentGroup extends Group {

    private static final int MAX_TEXT = 2000;

    CommentGroup(StandInServer server) {
        super(server);
        on("/api/comment/query", this::userComments);
        on("/api/comment/post_query_v2", this::postComments);
        on("/api/comment/create", this::create);
        on("/api/comment/delete", this::delete);
        on("/api/comment/conversation_query", this::conversation);
    }

    static Store.Comment live(Store store, String cid) {
        Store.Comment c = store.comment(cid);
        if (c == null) {
            throw new ApiError(ApiError.NO_COMMENT, "评论不存在或已被删除");
        }
        return c;
    }

    /**
     * Stores a comment (a reply when org is given) and the messages it makes: a reply message to
     * the post's author for a top comment, to the answered comment's author for a reply, and an
     * "at" message to each user mentioned.
     */
    static Store.Comment add(Store store, Store.User u, Store.Post p, String text, Store.Comment org, int ctype,
                             JSONArray imgs) {
        Store.Comment cm = new Store.Comment();
        cm.cid = store.newId();
        cm.pid = p.pid;
        cm.uid = u.uid;
        cm.text = text;
        cm.ctype = ctype;
        cm.imgs = imgs;
        cm.seq = store.nextSeq();
        cm.ct = Store.now();
        if (org != null) {
            cm.orgCid = org.cid;
            cm.rootCid = org.rootCid == null ? org.cid : org.rootCid;
        }
        store.comments.put(cm.cid, cm);
        String to = org != null ? org.uid : p.uid;
        if (!to.equals(u.uid)) {
            Store.Event e = store.addEvent("reply", to, u.uid);
            e.pid = p.pid;
            e.cid = cm.cid;
            e.toCid = org == null ? null : org.cid;
        }
        store.mentions(text, u.uid, p.pid, cm.cid);
        return cm;
    }

    /** A user's comments (c_uid), newest first, each with its post. */
    private JSONObject userComments(Call c) {
        c.user();
        String uid = c.need("c_uid");
        boolean withPost = c.num("need_post", 1) == 1;
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment cm : store.comments.values()) {
            if (!cm.deleted && cm.uid.equals(uid) && store.post(cm.pid) != null) {
                list.add(0, cm);
            }
        }
        return page(Page.byKey(list, c.str("cursor"), c.size(), cm -> cm.seq), "cmts",
                cm -> views.comment(cm, c.viewer, false, withPost));
    }

    /**
     * PostCommentJson: the top comments of a post, sort_type 0 newest or else hot; c_uid keeps one
     * author's; ctype 2/3 keeps the bull/bear side of a flash; top_cid puts that thread first on
     * the first page.
     */
    private JSONObject postComments(Call c) {
        Store.Post p = PostGroup.live(store, c.need("pid"));
        String author = c.str("c_uid");
        int ctype = c.num("ctype", 1);
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment cm : store.commentsOf(p.pid)) {
            if (cm.rootCid == null && (author == null || cm.uid.equals(author)) && (ctype == 1 || cm.ctype == ctype)) {
                list.add(0, cm);
            }
        }
        Store.Comment top = null;
        String topCid = c.str("top_cid");
        if (topCid != null && c.str("cursor") == null) {
            Store.Comment t = store.comment(topCid);
            if (t != null && t.pid.equals(p.pid)) {
                top = t.rootCid == null ? t : store.comment(t.rootCid);
            }
        }
        JSONObject page;
        if (c.num("sort_type", 1) == 0) {
            page = page(Page.byKey(list, c.str("cursor"), c.size(), cm -> cm.seq), "cmts",
                    cm -> views.comment(cm, c.viewer, true, false));
        } else {
            list.sort(Views.HOT);
            page = page(Page.byOffset(list, c.str("cursor"), c.size()), "cmts",
                    cm -> views.comment(cm, c.viewer, true, false));
        }
        if (top != null) {
            JSONArray cmts = page.getJSONArray("cmts");
            String cid = top.cid;
            cmts.removeIf(o -> cid.equals(((JSONObject) o).getString("cid")));
            cmts.add(0, views.comment(top, c.viewer, true, false));
        }
        return page;
    }

    /** pid, text and/or img_infos, org_cid for a reply, ctype for flashes, need_reproduce to repost. */
    private JSONObject create(Call c) {
        Store.User u = c.member();
        Store.Post p = PostGroup.live(store, c.need("pid"));
        String text = c.body.getString("text") == null ? "" : c.body.getString("text").trim();
        JSONArray imgs = new JSONArray();
        for (Object o : c.array("img_infos")) {
            JSONObject img = (JSONObject) o;
            if (img.getString("url") == null) {
                throw ApiError.badParams("img_infos");
            }
            imgs.add(obj("url", img.getString("url"), "w", img.getIntValue("w"), "h", img.getIntValue("h")));
        }
        if (text.isEmpty() && imgs.isEmpty()) {
            throw new ApiError(ApiError.BAD_CONTENT, "评论内容不能为空");
        }
        if (text.length() > MAX_TEXT) {
            throw new ApiError(ApiError.BAD_CONTENT, "评论内容过长");
        }
        Store.Comment org = null;
        if (c.str("org_cid") != null) {
            org = live(store, c.str("org_cid"));
            if (!org.pid.equals(p.pid)) {
                throw ApiError.badParams("org_cid");
            }
        }
        int ctype = p.type == 4 ? c.num("ctype", 1) : 1;
        if (ctype < 1 || ctype > 3) {
            throw ApiError.badParams("ctype");
        }
        Store.Comment cm = add(store, u, p, text, org, ctype, imgs);
        if (c.flag("need_reproduce")) {
            Store.Post r = new Store.Post();
            r.pid = store.newId();
            r.uid = u.uid;
            r.type = 10;
            r.text = text;
            r.imgs = imgs;
            r.repostOf = p.pid;
            r.seq = store.nextSeq();
            r.ct = Store.now();
            r.rt = r.ct;
            store.posts.put(r.pid, r);
        }
        return views.comment(cm, u, false, false);
    }

    /** The comment's author or the post's author may delete it; a top comment takes its replies along. */
    private JSONObject delete(Call c) {
        Store.User u = c.member();
        Store.Comment cm = live(store, c.need("cid"));
        Store.Post p = store.posts.get(cm.pid);
        if (!cm.uid.equals(u.uid) && (p == null || !p.uid.equals(u.uid))) {
            throw new ApiError(ApiError.NOT_OWNER, "只能删除自己的评论");
        }
        cm.deleted = true;
        if (cm.rootCid == null) {
            for (Store.Comment r : store.repliesOf(cm.cid)) {
                r.deleted = true;
            }
        }
        return obj();
    }

    /**
     * CommentListJson: a thread. The first page starts with the top comment (root_cid), then its
     * replies: sort_type 0 newest first, 1 hot, otherwise in order of writing.
     */
    private JSONObject conversation(Call c) {
        Store.Comment root = live(store, c.need("root_cid"));
        if (root.rootCid != null) {
            root = live(store, root.rootCid);
        }
        String pid = c.str("pid");
        if (pid != null && !pid.equals(root.pid)) {
            throw ApiError.badParams("pid");
        }
        PostGroup.live(store, root.pid);
        List<Store.Comment> replies = store.repliesOf(root.cid);
        int sort = c.num("sort_type", 2);
        Page<Store.Comment> page;
        if (sort == 0) {
            List<Store.Comment> newest = new ArrayList<>(replies);
            Collections.reverse(newest);
            page = Page.byKey(newest, c.str("cursor"), c.size(), cm -> cm.seq);
        } else {
            if (sort == 1) {
                replies.sort(Views.HOT);
            }
            page = Page.byOffset(replies, c.str("cursor"), c.size());
        }
        JSONObject out = page(page, "list", cm -> views.comment(cm, c.viewer, false, false));
        if (c.str("cursor") == null) {
            out.getJSONArray("list").add(0, views.comment(root, c.viewer, false, false));
        }
        return out;
    }
}
