package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory data of the stand-in server: what the seed file gives (read-only content: tags, staff
 * users, help posts, flashes, banners, config, the market's coins and pairs, missions) and
 * everything the app writes (accounts, sessions, posts, comments, likes, follows, groups,
 * collections, messages, bartenders, portfolios, assets, wallets, minings, withdrawals). One lock
 * guards it all: the server runs each call inside {@code synchronized (store)}.
 * <p>
 * Ordering and cursors use {@link #nextSeq()}, one counter for everything; times are in seconds.
 */
public final class Store {

    /** An account, guest (ltype 0) or signed in (ltype 1), or a staff account from the seed. */
    public static final class User {
        public String uid;
        public String name;
        public String region;
        /** MD5 hex of the password, as the app sends it. */
        public String pwd;
        public String withdrawPwd;
        public String nick;
        public String avatar;
        public String bg;
        public String sign;
        public String zid;
        public String inviteCode;
        public String invitedBy;
        public String pushId;
        public int ltype;
        /** 1 = plain user (guests and registered accounts); 2 to 5 a V account (seed only). */
        public int vtype;
        /** 10 = project account, 20 = media account (seed only); 0 otherwise. */
        public int showFlag;
        public int contributeScore;
        public boolean seed;
        public boolean partner;
        public long ct;
        public long profileChangedAt;
        public JSONArray medals = new JSONArray();
        public JSONArray utypes = new JSONArray();
        /** Followed users: uid to the seq of the follow. */
        public final LinkedHashMap<String, Long> following = new LinkedHashMap<>();
        /** Joined tags: tid to the seq of the join. */
        public final LinkedHashMap<String, Long> tags = new LinkedHashMap<>();
        public final LinkedHashSet<String> topTags = new LinkedHashSet<>();
        /** Collected posts: pid to seq. */
        public final LinkedHashMap<String, Long> collections = new LinkedHashMap<>();
        /** Recommended posts the app confirmed as shown: pid to seq. */
        public final LinkedHashMap<String, Long> seen = new LinkedHashMap<>();
        public final Set<String> dislikedPosts = new HashSet<>();
        public final Set<String> noRecUids = new HashSet<>();
        public final Set<String> noRecTids = new HashSet<>();
        /** The post pinned on the profile, or null. */
        public String topPid;
        /** Badge marks: the seq up to which each kind of message was read. */
        public long readLikes;
        public long readReplies;
        public long readFans;
        public long readNotices;
        public long readAt;
        public RealAuth realAuth;
        /** Portfolio pair ids in the user's order; pinned ones among them in topPairs. */
        public final List<String> portfolio = new ArrayList<>();
        public final LinkedHashSet<String> topPairs = new LinkedHashSet<>();
        /** Asset records, in the order added (item_index counts within one coin). */
        public final List<AssetItem> assets = new ArrayList<>();
        /** Coin wallets by coin symbol ("PVT" for the points wallet). */
        public final LinkedHashMap<String, Wallet> wallets = new LinkedHashMap<>();
        public final List<WalletAddr> addrs = new ArrayList<>();
        /** Reward installments received, by reward key. */
        public final Map<String, Integer> rewardTimes = new HashMap<>();
        /** Mission conditions of type 60 the user has paid. */
        public final Set<String> paidConditions = new HashSet<>();
        /** The seq up to which the wallet list was seen (wallet_changed). */
        public long readWallets;

        public boolean isGuest() {
            return ltype <= 0;
        }
    }

    /** A real-name application: status 2 under review, 3 rejected, 4 verified. */
    public static final class RealAuth {
        public int status;
        public String name;
        public String idNo;
        public String front;
        public String back;
        public String owner;
        public String text;
        public long ct;
    }

    public static final class Session {
        public String token;
        public String uid;
        /** Epoch seconds after which the session is unknown. */
        public long expires;
    }

    /** A tag (topic, coin, exchange) from the seed; members and posts are counted from the store. */
    public static final class Tag {
        public String tid;
        public String name;
        public String cover;
        public String desc;
        public String intro;
        public String chName;
        public String enName;
        public int ttype;
        /** The seed entry as given, for fields later groups read (group, coin data). */
        public JSONObject seed;
        /** Posts pinned in the tag, in order. */
        public final List<String> topPids = new ArrayList<>();
        /** The tag's bartenders (admins): uid to the seq they became one. */
        public final LinkedHashMap<String, Long> bartenders = new LinkedHashMap<>();
        /** What the bartenders did, oldest first. */
        public final List<TagAction> actions = new ArrayList<>();
    }

    /** A bartender's action on a post of a tag: type 1 removed from the tag, 2 pinned, 3 retitled. */
    public static final class TagAction {
        public String tid;
        public String uid;
        public String pid;
        public int type;
        public long seq;
        public long ct;
    }

    /** One asset record of a user: a balance of a coin held at a place (exchange or wallet tag). */
    public static final class AssetItem {
        public String coinTid;
        public String placeTid;
        public int placeTtype;
        public double balance;
        public double cost;
        public String costSymbol;
        public long time;
        public String remark;
        public long ct;
        public long ut;
    }

    /** A user's coin wallet; entries are its ledger, oldest first. */
    public static final class Wallet {
        public String wid;
        public String uid;
        public String symbol;
        public BigDecimal balance = BigDecimal.ZERO;
        public final List<WalletEntry> entries = new ArrayList<>();
        /** The seq of the last change, and up to which the owner has looked at it. */
        public long changed;
        public long read;
    }

    public static final class WalletEntry {
        public String reason;
        public BigDecimal change;
        public BigDecimal total;
        public long seq;
        public long ct;
    }

    /** A bound withdraw address (type "ethereum"). */
    public static final class WalletAddr {
        public String id;
        public String type;
        public String addr;
    }

    /** A withdrawal; amounts in the coin; status computed from the time (see RewardGroup). */
    public static final class Withdrawal {
        public String id;
        public String uid;
        public String wid;
        public String symbol;
        public String address;
        public String remark;
        public BigDecimal amount;
        public BigDecimal fee;
        public long seq;
        public long ct;
    }

    /** A mission of the seed (airdrop), with its times fixed at start from the seed's offsets. */
    public static final class Mission {
        public String id;
        public JSONObject seed;
        public long start;
        public long end;
    }

    /** A user's share of a mission, collected in pieces from the mining pool. */
    public static final class Mining {
        public String id;
        public String uid;
        public String missionId;
        public String symbol;
        public BigDecimal piece;
        public int piecesLeft;
        public long nextAt;
        public long startedAt;
        public long expiresAt;
        public long seq;
    }

    public static final class Option {
        public String opid;
        public String text;
        public final LinkedHashMap<String, Long> likes = new LinkedHashMap<>();
    }

    /**
     * A post. Types: 1 web article, 2 text/images, 3 link or phone article, 4 flash, 10 repost,
     * 20 vote.
     */
    public static final class Post {
        public String pid;
        public String uid;
        public int type;
        public String title;
        public String text;
        /** For a repost: the post it reposts directly ({@code cmt_pid}). */
        public String repostOf;
        public String cardTitle;
        public String cardText;
        public String cardUrl;
        /** Images as the app sends them: {url, w, h} with url an upload key or a full URL. */
        public JSONArray imgs = new JSONArray();
        public JSONArray cardImgs = new JSONArray();
        public JSONArray articleItems;
        public final List<String> tids = new ArrayList<>();
        public final List<Option> options = new ArrayList<>();
        public boolean isOrg;
        public boolean isPhone;
        public boolean isWeb;
        public boolean deleted;
        public boolean seed;
        public int flashType;
        public long seq;
        public long ct;
        public long rt;
        public final LinkedHashMap<String, Long> likes = new LinkedHashMap<>();
        public final LinkedHashMap<String, Long> dislikes = new LinkedHashMap<>();
        /** Flash votes: uid to 1 (bull) or -1 (bear), in vote order. */
        public final LinkedHashMap<String, Integer> presses = new LinkedHashMap<>();
        /** Partner accounts that marked the post valuable. */
        public final LinkedHashSet<String> partnerRecs = new LinkedHashSet<>();
    }

    /** A comment; a reply has orgCid (the comment answered) and rootCid (the top comment). */
    public static final class Comment {
        public String cid;
        public String pid;
        public String uid;
        public String text;
        public String orgCid;
        public String rootCid;
        /** 1 plain, 2 on the bull side, 3 on the bear side (flash comments). */
        public int ctype = 1;
        public JSONArray imgs = new JSONArray();
        public boolean deleted;
        public long seq;
        public long ct;
        public final LinkedHashMap<String, Long> likes = new LinkedHashMap<>();
        public final LinkedHashMap<String, Long> dislikes = new LinkedHashMap<>();
    }

    /** A user's own group of followed people. */
    public static final class UserGroup {
        public String id;
        public String uid;
        public String name;
        public final List<String> members = new ArrayList<>();
        public long seq;
        public long ct;
    }

    /**
     * A message to a user: kind "like" (pid, cid when a comment was liked), "reply" (pid, cid of
     * the new comment), "at" (pid or cid, otype 2 post / 4 comment) or "notice" (title, text).
     */
    public static final class Event {
        public String id;
        public String kind;
        public String toUid;
        public String fromUid;
        public String pid;
        public String cid;
        /** For a reply: the comment answered. */
        public String toCid;
        public int otype;
        public int ntype;
        public String title;
        public String text;
        public String scheme;
        public long seq;
        public long ct;
    }

    /** A verification code sent to a phone. */
    public static final class Code {
        public String code;
        public long expires;
    }

    private static final Pattern AT_USER = Pattern.compile("<pivot_at_user user=(\\{.*?\\})>");

    private final SecureRandom random = new SecureRandom();
    private long seq;
    private long idCounter;

    /** The seed file as loaded, for read-only content (config, banners, hot words, ...). */
    public final JSONObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, Tag> tags = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, UserGroup> groups = new LinkedHashMap<>();
    public final List<Event> events = new ArrayList<>();
    /** Codes by "region:phone". */
    public final Map<String, Code> codes = new HashMap<>();
    /** Captcha challenges: challenge to {gt, name, region}. */
    public final Map<String, JSONObject> challenges = new HashMap<>();
    /** Upload tokens handed out: token to upload key. */
    public final Map<String, String> uploadTokens = new LinkedHashMap<>();
    /** Uploaded files (Uploads): key to bytes. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Search counts per word (update_hot_word). */
    public final Map<String, Integer> wordCounts = new LinkedHashMap<>();
    /** Reports as the app sent them, with reporter uid and time. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Data reports (app_data_report) as sent. */
    public final List<JSONObject> dataReports = new ArrayList<>();
    public final Map<String, Mission> missions = new LinkedHashMap<>();
    public final List<Mining> minings = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    /** Coins, pairs and prices (seed "market"). */
    public final Market market;
    public final long sessionSeconds;

    Store(JSONObject seed) {
        this.seed = seed;
        this.sessionSeconds = 86400L * seed.getIntValue("session_ttl_days");
        long now = now();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.size(); i++) {
            JSONObject s = seedUsers.getJSONObject(i);
            User u = new User();
            u.uid = s.getString("uid");
            u.nick = s.getString("nick");
            u.avatar = s.getString("avatar");
            u.sign = s.getString("sign");
            u.vtype = s.getIntValue("vtype");
            u.showFlag = s.getIntValue("show_flag");
            u.ltype = 1;
            u.seed = true;
            u.ct = now;
            u.zid = zid();
            if (s.getJSONArray("medals") != null) {
                u.medals = s.getJSONArray("medals");
            }
            users.put(u.uid, u);
        }
        JSONArray seedTags = seed.getJSONArray("tags");
        for (int i = 0; i < seedTags.size(); i++) {
            JSONObject s = seedTags.getJSONObject(i);
            Tag t = new Tag();
            t.tid = s.getString("tid");
            t.name = s.getString("name");
            t.cover = s.getString("cover");
            t.desc = s.getString("desc");
            t.intro = s.getString("intro");
            t.chName = s.getString("ch_name");
            t.enName = s.getString("en_name");
            t.ttype = s.getIntValue("ttype");
            t.seed = s;
            tags.put(t.tid, t);
        }
        JSONArray seedPosts = new JSONArray();
        seedPosts.addAll(seed.getJSONArray("posts"));
        seedPosts.addAll(seed.getJSONArray("flashes"));
        // Oldest first, so seqs follow the post times.
        seedPosts.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("age_minutes"),
                ((JSONObject) a).getLongValue("age_minutes")));
        for (int i = 0; i < seedPosts.size(); i++) {
            JSONObject s = seedPosts.getJSONObject(i);
            Post p = new Post();
            p.pid = s.getString("pid");
            p.uid = s.getString("uid");
            p.type = s.getIntValue("type");
            p.title = s.getString("title");
            p.text = s.getString("text");
            p.flashType = s.getIntValue("flash_type");
            p.cardTitle = s.getString("card_title");
            p.cardText = s.getString("card_text");
            p.cardUrl = s.getString("card_url");
            p.seed = true;
            p.seq = nextSeq();
            p.ct = now - 60L * s.getLongValue("age_minutes");
            p.rt = p.ct;
            if (s.getJSONArray("tids") != null) {
                p.tids.addAll(s.getJSONArray("tids").toJavaList(String.class));
            }
            posts.put(p.pid, p);
            if (s.getBooleanValue("top")) {
                users.get(p.uid).topPid = p.pid;
            }
        }
        market = new Market(seed.getJSONObject("market"), now);
        JSONArray seedMissions = seed.getJSONArray("missions");
        for (int i = 0; i < seedMissions.size(); i++) {
            JSONObject s = seedMissions.getJSONObject(i);
            Mission m = new Mission();
            m.id = s.getString("mission_id");
            m.seed = s;
            m.start = now + 60L * s.getLongValue("start_in_minutes");
            m.end = m.start + 86400L * s.getLongValue("days");
            missions.put(m.id, m);
        }
    }

    /** Epoch seconds from the real clock (java.time, which test runners that fake System time leave alone). */
    public static long now() {
        return java.time.Instant.now().getEpochSecond();
    }

    public long nextSeq() {
        return ++seq;
    }

    /** The last seq given out. */
    public long currentSeq() {
        return seq;
    }

    /** A new 24-hex id: the time in seconds, then a counter. */
    public String newId() {
        return String.format("%08x%016x", now(), ++idCounter);
    }

    public String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String zid() {
        return "Z" + digits(8);
    }

    // ---- accounts and sessions

    public User newUser(int ltype) {
        User u = new User();
        u.uid = newId();
        u.ltype = ltype;
        u.vtype = 1;
        u.ct = now();
        u.zid = zid();
        u.inviteCode = inviteCode();
        u.nick = (ltype > 0 ? "用户" : "游客") + u.zid.substring(5);
        users.put(u.uid, u);
        return u;
    }

    private String inviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(letters.charAt(random.nextInt(letters.length())));
            }
            if (userByInvite(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    public User userByPhone(String region, String name) {
        for (User u : users.values()) {
            if (u.ltype > 0 && name.equals(u.name) && region.equals(u.region)) {
                return u;
            }
        }
        return null;
    }

    public User userByInvite(String code) {
        for (User u : users.values()) {
            if (code.equalsIgnoreCase(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    public Session newSession(User u) {
        Session s = new Session();
        s.token = token();
        s.uid = u.uid;
        s.expires = now() + sessionSeconds;
        sessions.put(s.token, s);
        return s;
    }

    /** The user of a live session, or null for an unknown or expired token. */
    public User sessionUser(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Session s = sessions.get(token);
        if (s == null) {
            return null;
        }
        if (s.expires < now()) {
            sessions.remove(token);
            return null;
        }
        return users.get(s.uid);
    }

    /** Makes the session unknown, as an expired one is (for tests of the -11 path). */
    public void expire(String token) {
        sessions.remove(token);
    }

    /** Ends every session of the user except the given token (a password change). */
    public void endOtherSessions(String uid, String keep) {
        sessions.values().removeIf(s -> s.uid.equals(uid) && !s.token.equals(keep));
    }

    // ---- relations

    public List<User> fansOf(String uid) {
        List<User> fans = new ArrayList<>();
        for (User u : users.values()) {
            if (u.following.containsKey(uid)) {
                fans.add(u);
            }
        }
        fans.sort((a, b) -> Long.compare(b.following.get(uid), a.following.get(uid)));
        return fans;
    }

    public List<User> membersOf(String tid) {
        List<User> members = new ArrayList<>();
        for (User u : users.values()) {
            if (u.tags.containsKey(tid)) {
                members.add(u);
            }
        }
        members.sort((a, b) -> Long.compare(b.tags.get(tid), a.tags.get(tid)));
        return members;
    }

    public boolean follows(User viewer, String uid) {
        return viewer != null && viewer.following.containsKey(uid);
    }

    // ---- posts and comments

    /** A live post, or null. */
    public Post post(String pid) {
        Post p = pid == null ? null : posts.get(pid);
        return p == null || p.deleted ? null : p;
    }

    public Comment comment(String cid) {
        Comment c = cid == null ? null : comments.get(cid);
        return c == null || c.deleted ? null : c;
    }

    /** Live posts, newest first. */
    public List<Post> livePosts() {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (!p.deleted) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.seq, a.seq));
        return list;
    }

    /** Live comments of a post, oldest first. */
    public List<Comment> commentsOf(String pid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (!c.deleted && c.pid.equals(pid)) {
                list.add(c);
            }
        }
        return list;
    }

    public int commentCount(String pid) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (!c.deleted && c.pid.equals(pid)) {
                n++;
            }
        }
        return n;
    }

    /** Live replies under a top comment, oldest first. */
    public List<Comment> repliesOf(String rootCid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (!c.deleted && rootCid.equals(c.rootCid)) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- wallets

    /** The user's wallet of a coin; created empty when asked to, else null when there is none. */
    public Wallet wallet(User u, String symbol, boolean create) {
        Wallet w = u.wallets.get(symbol);
        if (w == null && create) {
            w = new Wallet();
            w.wid = newId();
            w.uid = u.uid;
            w.symbol = symbol;
            u.wallets.put(symbol, w);
        }
        return w;
    }

    /** Books a change (positive or negative) with its reason; -1103 when the balance would go below 0. */
    public Wallet book(User u, String symbol, BigDecimal change, String reason) {
        Wallet w = wallet(u, symbol, true);
        BigDecimal total = w.balance.add(change);
        if (total.signum() < 0) {
            throw new ApiError(ApiError.BALANCE_LOW, symbol + "余额不足");
        }
        WalletEntry e = new WalletEntry();
        e.reason = reason;
        e.change = change;
        e.total = total;
        e.seq = nextSeq();
        e.ct = now();
        w.entries.add(e);
        w.balance = total;
        w.changed = e.seq;
        return w;
    }

    /** An amount as the app shows it: plain, no trailing zeros. */
    public static String amount(BigDecimal d) {
        return d == null || d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    // ---- bartenders

    /**
     * What keeps the user from applying to be a bartender of the tag (seed "bartender": max per
     * tag, posts needed in the tag); empty when they can apply.
     */
    public List<String> bartenderProblems(User u, Tag t) {
        JSONObject rule = seed.getJSONObject("bartender");
        List<String> out = new ArrayList<>();
        if (u == null || u.isGuest()) {
            out.add("请先登录");
            return out;
        }
        if (t.bartenders.containsKey(u.uid)) {
            out.add("你已经是该话题的管理员");
        }
        if (t.bartenders.size() >= rule.getIntValue("max_per_tag")) {
            out.add("该话题的管理员已满");
        }
        if (!u.tags.containsKey(t.tid)) {
            out.add("需要先加入该话题");
        }
        int count = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.uid.equals(u.uid) && p.tids.contains(t.tid)) {
                count++;
            }
        }
        if (count < rule.getIntValue("min_posts")) {
            out.add("需要在该话题下发布至少" + rule.getIntValue("min_posts") + "条内容");
        }
        return out;
    }

    // ---- messages

    public Event addEvent(String kind, String toUid, String fromUid) {
        Event e = new Event();
        e.id = newId();
        e.kind = kind;
        e.toUid = toUid;
        e.fromUid = fromUid;
        e.seq = nextSeq();
        e.ct = now();
        events.add(e);
        return e;
    }

    public void notice(String toUid, int ntype, String title, String text, String scheme) {
        Event e = addEvent("notice", toUid, null);
        e.ntype = ntype;
        e.title = title;
        e.text = text;
        e.scheme = scheme;
    }

    /** Messages of one kind to a user, newest first; those about deleted posts or comments are left out. */
    public List<Event> eventsTo(String uid, String kind) {
        List<Event> list = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.kind.equals(kind) && uid.equals(e.toUid)
                    && (e.pid == null || post(e.pid) != null) && (e.cid == null || comment(e.cid) != null)
                    && (e.toCid == null || comment(e.toCid) != null)) {
                list.add(e);
            }
        }
        return list;
    }

    /** Records an "at" message for each user mentioned in the text, except the author. */
    public void mentions(String text, String fromUid, String pid, String cid) {
        if (text == null) {
            return;
        }
        Set<String> done = new HashSet<>();
        Matcher m = AT_USER.matcher(text);
        while (m.find()) {
            String uid;
            try {
                uid = JSONObject.parseObject(m.group(1)).getString("uid");
            } catch (RuntimeException e) {
                continue;
            }
            if (uid == null || uid.equals(fromUid) || !users.containsKey(uid) || !done.add(uid)) {
                continue;
            }
            Event e = addEvent("at", uid, fromUid);
            e.pid = pid;
            e.cid = cid;
            e.otype = cid == null ? 2 : 4;
        }
    }

    /** Drops like messages of a like that was taken back. */
    public void dropLikeEvent(String toUid, String fromUid, String pid, String cid) {
        events.removeIf(e -> e.kind.equals("like") && e.toUid.equals(toUid) && fromUid.equals(e.fromUid)
                && pid.equals(e.pid) && (cid == null ? e.cid == null : cid.equals(e.cid)));
    }

    /** The text without mention markers, with "@nick" in their place, for searching. */
    public static String plain(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = AT_USER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String nick;
            try {
                nick = "@" + JSONObject.parseObject(m.group(1)).getString("nick");
            } catch (RuntimeException e) {
                nick = "";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(nick));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
