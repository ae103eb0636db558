package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Builds the app's json objects (io.ixrizo.community.json.*, by their @JSONField names) from the
 * store's entities, as the asking user (the viewer, may be null) sees them: liked, followed,
 * collected flags and counts are computed here on every call.
 */
final class Views {

    private final Store store;
    private final StandInServer server;

    Views(Store store, StandInServer server) {
        this.store = store;
        this.server = server;
    }

    static JSONObject obj(Object... kv) {
        return Group.obj(kv);
    }

    /** A full URL for an uploaded key (public/uid/x.jpg); full URLs stay as they are. */
    String fileUrl(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return "https://" + server.host() + "/files/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    /** ImageJson from the app's {url, w, h}. */
    JSONObject image(Object o) {
        JSONObject img = o instanceof JSONObject ? (JSONObject) o : obj("url", String.valueOf(o));
        String url = fileUrl(img.getString("url"));
        boolean gif = url.toLowerCase().endsWith(".gif");
        return obj("type", gif ? 1 : 0, "raw_url", url, "view_Url", url,
                "thumb_url", url + (url.contains("?") ? "&" : "?") + "thumb",
                "w", img.getIntValue("w"), "h", img.getIntValue("h"));
    }

    /** A copy of seed items with their image fields (img_url, avatar_url) as full URLs. */
    JSONArray seedItems(JSONArray items) {
        JSONArray out = new JSONArray();
        for (Object o : items) {
            JSONObject item = ((JSONObject) o).clone();
            for (String key : new String[]{"img_url", "avatar_url"}) {
                if (item.containsKey(key)) {
                    item.put(key, fileUrl(item.getString(key)));
                }
            }
            out.add(item);
        }
        return out;
    }

    JSONArray images(JSONArray imgs) {
        JSONArray out = new JSONArray();
        if (imgs != null) {
            for (Object o : imgs) {
                out.add(image(o));
            }
        }
        return out;
    }

    // ---- users

    /** UserAccountJson; token is the session ("session" key). */
    JSONObject account(Store.User u, String token) {
        return obj("uid", u.uid, "name", u.name == null ? "" : u.name, "nick", u.nick,
                "avatar", fileUrl(u.avatar), "bg", fileUrl(u.bg), "ltype", u.ltype, "sign", nz(u.sign),
                "session", token, "read_mining_uid", "", "invite_code", nz(u.inviteCode),
                "partner_rec", u.partner, "has_withdraw_passwd", u.withdrawPwd != null);
    }

    long newLikes(Store.User u) {
        return countAfter(store.eventsTo(u.uid, "like"), u.readLikes);
    }

    long newReplies(Store.User u) {
        return countAfter(store.eventsTo(u.uid, "reply"), u.readReplies);
    }

    long newAt(Store.User u) {
        return countAfter(store.eventsTo(u.uid, "at"), u.readAt);
    }

    long newNotices(Store.User u) {
        return countAfter(store.eventsTo(u.uid, "notice"), u.readNotices);
    }

    long newFans(Store.User u) {
        long n = 0;
        for (Store.User f : store.fansOf(u.uid)) {
            if (f.following.get(u.uid) > u.readFans) {
                n++;
            }
        }
        return n;
    }

    private static long countAfter(List<Store.Event> events, long mark) {
        return events.stream().filter(e -> e.seq > mark).count();
    }

    int postCount(String uid) {
        int n = 0;
        for (Store.Post p : store.posts.values()) {
            if (!p.deleted && p.uid.equals(uid)) {
                n++;
            }
        }
        return n;
    }

    int commentCountOf(String uid) {
        int n = 0;
        for (Store.Comment c : store.comments.values()) {
            if (!c.deleted && c.uid.equals(uid) && store.post(c.pid) != null) {
                n++;
            }
        }
        return n;
    }

    /** MemberJson; the private fields (badges, invite code, withdraw password) only for oneself. */
    JSONObject member(Store.User u, Store.User viewer) {
        if (u == null) {
            return null;
        }
        boolean self = viewer != null && viewer.uid.equals(u.uid);
        int followed = 0;
        for (String uid : u.following.keySet()) {
            if (store.users.containsKey(uid)) {
                followed++;
            }
        }
        Store.Wallet pvt = u.wallets.get("PVT");
        JSONObject m = obj("uid", u.uid, "avatar", fileUrl(u.avatar), "nick", u.nick, "sign", nz(u.sign),
                "favored", store.follows(viewer, u.uid),
                "fans_to_viewer", viewer != null && u.following.containsKey(viewer.uid),
                "f_user_num", followed, "f_tag_num", u.tags.size(), "fans_num", store.fansOf(u.uid).size(),
                "post_num", postCount(u.uid), "comment_num", commentCountOf(u.uid),
                "vtype", u.vtype, "pvt_num", Store.amount(pvt == null ? null : pvt.balance),
                "pvt_changed", pvt != null && pvt.changed > pvt.read,
                "real_auth_status", u.realAuth == null ? 1 : u.realAuth.status,
                "zid", u.zid, "partner_channel", u.partner, "partner_rec", u.partner,
                "contribute_score", u.contributeScore, "medals", u.medals, "utypes", u.utypes);
        if (self) {
            m.put("new_likes_to_me", newLikes(u));
            m.put("new_cmt_to_me", newReplies(u));
            m.put("new_fans_to_me", newFans(u));
            m.put("invite_code", nz(u.inviteCode));
            m.put("has_withdraw_passwd", u.withdrawPwd != null);
            m.put("read_mining_uid", "");
            m.put("invite_ad", "");
            m.put("real_auth_ad", "");
        }
        return m;
    }

    JSONArray members(List<Store.User> users, Store.User viewer) {
        JSONArray a = new JSONArray();
        for (Store.User u : users) {
            a.add(member(u, viewer));
        }
        return a;
    }

    // ---- tags

    List<Store.Post> tagPosts(String tid) {
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.livePosts()) {
            if (p.tids.contains(tid)) {
                list.add(p);
            }
        }
        return list;
    }

    /** BaseTagJson (also TagJson, MemberTagJson, TagDetailJson's base). */
    JSONObject tag(Store.Tag t, Store.User viewer) {
        List<Store.Post> posts = tagPosts(t.tid);
        long dayAgo = Store.now() - 86400;
        int fresh = 0;
        for (Store.Post p : posts) {
            if (p.ct > dayAgo) {
                fresh++;
            }
        }
        List<Store.User> members = store.membersOf(t.tid);
        String last = posts.isEmpty() ? "" : summary(posts.get(0));
        return obj("tid", t.tid, "name", t.name, "cover", fileUrl(t.cover), "post_num", posts.size(),
                "status", 0, "ttype", t.ttype, "desc", nz(t.desc), "favor_num", members.size(),
                "favored", viewer != null && viewer.tags.containsKey(t.tid), "intro", nz(t.intro),
                "new_pnum", fresh, "last_post_desc", last,
                "is_top", viewer != null && viewer.topTags.contains(t.tid),
                "crt_favored_users", members(members.subList(0, Math.min(5, members.size())), viewer),
                "ch_name", nz(t.chName), "en_name", nz(t.enName), "in_portfolio", inPortfolio(t, viewer),
                "can_apply_bartender", store.bartenderProblems(viewer, t).isEmpty(),
                "bartenders", bartenders(t, viewer), "quote", coinQuote(t, "CNY"));
    }

    /** A coin tag's QuoteJson in the price symbol; null for other tags. */
    JSONObject coinQuote(Store.Tag t, String sym) {
        Market.Coin c = store.market.coins.get(t.tid);
        return c == null ? null : store.market.quote(c, store.market.symbol(sym), Store.now());
    }

    /** Whether a pair of the coin (or of the exchange) is in the viewer's portfolio. */
    boolean inPortfolio(Store.Tag t, Store.User viewer) {
        if (viewer == null) {
            return false;
        }
        for (String id : viewer.portfolio) {
            Market.Pair p = store.market.pairs.get(id);
            if (p != null && (p.from.tid.equals(t.tid) || p.exchangeTid.equals(t.tid))) {
                return true;
            }
        }
        return false;
    }

    /** BartenderJson of each of the tag's bartenders, earliest first. */
    JSONArray bartenders(Store.Tag t, Store.User viewer) {
        JSONArray a = new JSONArray();
        for (String uid : t.bartenders.keySet()) {
            a.add(obj("uid", uid, "tid", t.tid, "user_info", member(store.users.get(uid), viewer),
                    "tag", obj("tid", t.tid, "name", t.name, "cover", fileUrl(t.cover), "ttype", t.ttype), "status", 1));
        }
        return a;
    }

    // ---- market

    /** PairJson of a coin. */
    JSONObject coinRef(Market.Coin c) {
        Store.Tag t = store.tags.get(c.tid);
        return obj("symbol", c.symbol, "tid", c.tid, "ch_name", t == null ? c.symbol : nz(t.chName),
                "cover", t == null ? "" : fileUrl(t.cover));
    }

    /**
     * QuotePairJson, its quote in the pair's quote coin (price, high, low, volume24hourto; prices
     * in money), as the app shows a pair's raw price beside its money value and K-line; is_top and
     * in_portfolio from the viewer's portfolio.
     */
    JSONObject pair(Market.Pair p, Store.User viewer) {
        Store.Tag ex = store.tags.get(p.exchangeTid);
        boolean in = viewer != null && viewer.portfolio.contains(p.id);
        return obj("xch_pair_id", p.id, "exchange", ex == null ? null : tag(ex, viewer), "from_coin", coinRef(p.from),
                "to_coin", coinRef(p.to), "is_top", in && viewer.topPairs.contains(p.id),
                "quote", store.market.quote(p, p.to.symbol, Store.now()), "has_kline", 1, "in_portfolio", in);
    }

    JSONArray tags(List<String> tids, Store.User viewer) {
        JSONArray a = new JSONArray();
        for (String tid : tids) {
            Store.Tag t = store.tags.get(tid);
            if (t != null) {
                a.add(tag(t, viewer));
            }
        }
        return a;
    }

    // ---- posts

    String shareUrl(Store.Post p) {
        return "https://" + server.host() + "/h5/post/" + p.pid;
    }

    static String summary(Store.Post p) {
        String s = p.title != null && !p.title.isEmpty() ? p.title
                : p.cardTitle != null && !p.cardTitle.isEmpty() ? p.cardTitle : Store.plain(p.text);
        s = s.replace('\n', ' ').trim();
        return s.length() > 50 ? s.substring(0, 50) : s;
    }

    /** CardJson: for links and articles (types 1, 3); an empty card for the rest. */
    JSONObject card(Store.Post p) {
        if (p.type != 1 && p.type != 3) {
            return obj("title", "", "text", "", "url", "", "img_infos", new JSONArray());
        }
        if (p.isPhone && p.articleItems != null) {
            String text = "";
            JSONArray imgs = new JSONArray();
            for (Object o : p.articleItems) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("type") == 2 && imgs.isEmpty() && item.getString("url") != null) {
                    imgs.add(image(item));
                } else if (text.isEmpty() && item.getString("text") != null) {
                    text = item.getString("text");
                }
            }
            return obj("title", nz(p.title), "text", text, "url", "https://" + server.host() + "/h5/article/" + p.pid,
                    "img_infos", imgs);
        }
        return obj("title", nz(p.cardTitle), "text", nz(p.cardText), "url", nz(p.cardUrl),
                "img_infos", images(p.cardImgs));
    }

    /** The post a repost shows: the first post down the repost chain that is no repost. */
    Store.Post original(Store.Post p) {
        Store.Post at = p;
        for (int guard = 0; at != null && at.type == 10 && at.repostOf != null && guard < 100; guard++) {
            at = store.posts.get(at.repostOf);
        }
        return at;
    }

    /** The repost chain as the app shows it, "//@nick:text" per link: this post, then the ones it reposts. */
    JSONArray feedComments(Store.Post p, Store.User viewer) {
        JSONArray a = new JSONArray();
        Store.Post at = p;
        for (int guard = 0; at != null && at.type == 10 && guard < 100; guard++) {
            Store.User author = store.users.get(at.uid);
            a.add(obj("cid", at.pid, "pid", at.pid, "text", nz(at.text), "imgs", images(at.imgs),
                    "img_infos", images(at.imgs), "ct", at.ct, "user", member(author, viewer)));
            at = at.repostOf == null ? null : store.posts.get(at.repostOf);
            if (at != null && at.deleted) {
                break;
            }
        }
        return a;
    }

    JSONObject post(Store.Post p, Store.User viewer) {
        return post(p, viewer, true);
    }

    /** PostJson. */
    JSONObject post(Store.Post p, Store.User viewer, boolean nested) {
        Store.User author = store.users.get(p.uid);
        int press = viewer == null ? 0 : p.presses.getOrDefault(viewer.uid, 0);
        int bulls = 0;
        int bears = 0;
        List<Store.User> pressers = new ArrayList<>();
        for (Map.Entry<String, Integer> e : p.presses.entrySet()) {
            if (e.getValue() > 0) {
                bulls++;
            } else {
                bears++;
            }
            pressers.add(0, store.users.get(e.getKey()));
        }
        List<Store.User> likers = new ArrayList<>();
        for (String uid : p.likes.keySet()) {
            likers.add(0, store.users.get(uid));
        }
        JSONObject j = obj("pid", p.pid, "type", p.type, "text", nz(p.text), "title", nz(p.title),
                "likes", p.likes.size(), "liked", viewer != null && p.likes.containsKey(viewer.uid),
                "dislikes", p.dislikes.size(), "disliked", viewer != null && p.dislikes.containsKey(viewer.uid),
                "participate_num", p.likes.size() - p.dislikes.size(), "cmts", store.commentCount(p.pid),
                "ct", p.ct, "rt", p.rt, "share", shareUrl(p), "share_image", "", "share_code_url", shareUrl(p),
                "imgs", images(p.imgs), "card", card(p), "tags", tags(p.tids, viewer), "user", member(author, viewer),
                "flash_type", p.flashType, "press_type", press, "bull_num", bulls, "bear_num", bears,
                "status", 0, "collected", viewer != null && viewer.collections.containsKey(p.pid),
                "is_top", author != null && p.pid.equals(author.topPid),
                "crt_liked_users", members(likers.subList(0, Math.min(6, likers.size())), viewer),
                "crt_bb_users", members(pressers.subList(0, Math.min(6, pressers.size())), viewer),
                "mining_pvt_cent", 0, "fine_comments", fineComments(p, viewer),
                "is_org", p.isOrg, "is_web", p.isWeb, "is_phone", p.isPhone, "pos", 0, "is_spider", false,
                "is_flash", p.type == 4, "is_deleted", p.deleted);
        if (p.type == 20) {
            JSONArray options = new JSONArray();
            for (Store.Option o : p.options) {
                options.add(obj("opid", o.opid, "text", o.text, "likes", o.likes.size(),
                        "liked", viewer != null && o.likes.containsKey(viewer.uid)));
            }
            j.put("options", options);
        }
        if (p.type == 10) {
            Store.Post org = original(p);
            j.put("feed_comments", feedComments(p, viewer));
            if (org != null) {
                j.put("org_pid", org.pid);
                if (nested) {
                    j.put("org_post", org.deleted ? deletedPost(org) : post(org, viewer, false));
                }
            }
        }
        return j;
    }

    /** What a repost shows of an original that was deleted. */
    JSONObject deletedPost(Store.Post p) {
        return obj("pid", p.pid, "type", p.type, "text", "该帖子已被删除", "title", "", "is_deleted", true,
                "imgs", new JSONArray(), "card", obj("title", "", "text", "", "url", "", "img_infos", new JSONArray()),
                "tags", new JSONArray(), "ct", p.ct, "rt", p.rt);
    }

    JSONArray posts(List<Store.Post> list, Store.User viewer) {
        JSONArray a = new JSONArray();
        for (Store.Post p : list) {
            a.add(post(p, viewer));
        }
        return a;
    }

    /** The best liked top comment, if any comment has a like. */
    JSONArray fineComments(Store.Post p, Store.User viewer) {
        JSONArray a = new JSONArray();
        Store.Comment best = null;
        for (Store.Comment c : store.commentsOf(p.pid)) {
            if (c.rootCid == null && c.likes.size() > 0 && (best == null || c.likes.size() > best.likes.size())) {
                best = c;
            }
        }
        if (best != null) {
            a.add(comment(best, viewer, false, false));
        }
        return a;
    }

    /** PostOperateJson: the counters of a post. */
    JSONObject operate(Store.Post p, Store.User viewer) {
        int bulls = 0;
        int bears = 0;
        for (int v : p.presses.values()) {
            if (v > 0) {
                bulls++;
            } else {
                bears++;
            }
        }
        return obj("pid", p.pid, "likes", p.likes.size(), "liked", viewer != null && p.likes.containsKey(viewer.uid),
                "cmts", store.commentCount(p.pid), "bull_num", bulls, "bear_num", bears,
                "participate_num", p.likes.size() - p.dislikes.size(), "fine_comments", fineComments(p, viewer));
    }

    // ---- comments

    /** CommentJson; withSons adds the newest two replies of a top comment, withPost its post. */
    JSONObject comment(Store.Comment c, Store.User viewer, boolean withSons, boolean withPost) {
        Store.User author = store.users.get(c.uid);
        JSONObject j = obj("cid", c.cid, "pid", c.pid, "text", nz(c.text), "likes", c.likes.size(),
                "liked", viewer != null && c.likes.containsKey(viewer.uid), "dislikes", c.dislikes.size(),
                "disliked", viewer != null && c.dislikes.containsKey(viewer.uid),
                "participate_num", c.likes.size() - c.dislikes.size(), "ct", c.ct, "imgs", images(c.imgs),
                "img_infos", images(c.imgs), "user", member(author, viewer), "status", c.deleted ? 1 : 0,
                "mining_pvt_cent", 0, "root_cid", c.rootCid == null ? c.cid : c.rootCid);
        if (c.orgCid != null) {
            Store.Comment org = store.comments.get(c.orgCid);
            if (org != null) {
                j.put("org_cid", org.cid);
                j.put("org_user", member(store.users.get(org.uid), viewer));
                j.put("org_text", org.deleted ? "该评论已被删除" : nz(org.text));
                j.put("org_son_cmt_num", store.repliesOf(org.rootCid == null ? org.cid : org.rootCid).size());
            }
        }
        if (c.rootCid == null) {
            List<Store.Comment> replies = store.repliesOf(c.cid);
            j.put("son_cmt_num", replies.size());
            if (withSons) {
                JSONArray sons = new JSONArray();
                for (int i = replies.size() - 1; i >= 0 && sons.size() < 2; i--) {
                    sons.add(comment(replies.get(i), viewer, false, false));
                }
                j.put("son_cmts", sons);
            }
        }
        if (withPost) {
            Store.Post p = store.posts.get(c.pid);
            if (p != null) {
                j.put("post", p.deleted ? deletedPost(p) : post(p, viewer));
            }
        }
        return j;
    }

    /** Hot order: net likes, then replies, then newest. */
    static final Comparator<Store.Comment> HOT = (a, b) -> {
        int sa = a.likes.size() - a.dislikes.size();
        int sb = b.likes.size() - b.dislikes.size();
        if (sa != sb) {
            return Integer.compare(sb, sa);
        }
        return Long.compare(b.seq, a.seq);
    };

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
