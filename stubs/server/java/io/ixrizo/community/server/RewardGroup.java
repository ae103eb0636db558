package io.ixrizo.community.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * /api/reward/*: PVT rewards (seed "reward_rules": a welcome reward for members, invite rewards
 * for both sides, each paid in daily installments that are received into the PVT wallet), the
 * missions (airdrops) of the seed with their conditions computed from the store, mining (taking
 * part gives a share paid out in pieces from the mining pool, one per interval, into the coin's
 * wallet), the wallets and their ledgers, bound addresses and withdrawals (password, minimum,
 * balance and address checked; a withdrawal is done 10 minutes after it was applied).
 * <p>
 * Mission status as the app reads it: 10 not started, 20 today's shares taken, 30 open, 40 the
 * asker is mining it, 60 ended (or the asker took part and is done). Mission wall qtype 4 lists
 * status 10, 5 status 20/30/40, 6 status 60.
 */
final class RewardGroup extends Group {

    private static final long WITHDRAW_SECONDS = 600;

    /** A reward of a user computed from the store: total PVT paid in times daily installments from ct. */
    static final class Reward {
        String key;
        String title;
        BigDecimal total;
        int times;
        long ct;
    }

    RewardGroup(StandInServer server) {
        super(server);
        on("/api/reward/get_my_rewards", this::rewardList);
        on("/api/reward/receive_my_rewards", this::receiveRewards);
        on("/api/reward/get_my_wallet", this::pvtWallet);
        on("/api/reward/get_mission_wall_v2", this::missionWall);
        on("/api/reward/get_mission_detail_v2", c -> mission(mission(c.need("mission_id")), c.user(), Store.now()));
        on("/api/reward/pay_mission_condition", this::pay);
        on("/api/reward/start_my_mining", c -> {
            start(c.member(), mission(c.need("mission_id")));
            return obj();
        });
        open("/api/reward/start_my_mining_gt_init", this::gtInit);
        open("/api/reward/start_my_mining_gt_check", this::gtCheck);
        on("/api/reward/get_mining_pool", c -> {
            Store.User me = c.member();
            JSONArray list = new JSONArray();
            long now = Store.now();
            List<Store.Mining> live = new ArrayList<>();
            for (Store.Mining m : store.minings) {
                if (m.uid.equals(me.uid) && m.piecesLeft > 0 && now < m.expiresAt) {
                    live.add(m);
                }
            }
            live.sort((a, b) -> Long.compare(a.nextAt, b.nextAt));
            for (Store.Mining m : live) {
                list.add(poolItem(m, now));
            }
            JSONObject sponsor = store.seed.getJSONObject("mining_sponsor").clone();
            sponsor.put("icon", views.fileUrl(sponsor.getString("icon")));
            return obj("list", list, "sponsor", sponsor);
        });
        on("/api/reward/receive_my_mining", this::receiveMining);
        on("/api/reward/get_my_all_wallets", this::allWallets);
        on("/api/reward/get_my_coin_wallet_detail", c -> {
            Store.User me = c.member();
            Store.Wallet w = wallet(me, c.need("wid"));
            w.read = store.currentSeq();
            return walletView(w);
        });
        on("/api/reward/wallet_addr_query", c -> {
            Store.User me = c.member();
            String type = c.str("type");
            JSONArray list = new JSONArray();
            for (Store.WalletAddr a : me.addrs) {
                if (type == null || type.equals(a.type)) {
                    list.add(obj("id", a.id, "addr", a.addr));
                }
            }
            return obj("list", list);
        });
        on("/api/reward/wallet_addr_add", c -> {
            Store.User me = c.member();
            String type = addrType(c);
            String addr = addr(c, type);
            for (Store.WalletAddr a : me.addrs) {
                if (a.type.equals(type) && a.addr.equalsIgnoreCase(addr)) {
                    return obj();
                }
            }
            Store.WalletAddr a = new Store.WalletAddr();
            a.id = store.newId();
            a.type = type;
            a.addr = addr;
            me.addrs.add(a);
            return obj();
        });
        on("/api/reward/wallet_addr_update", c -> {
            Store.User me = c.member();
            String id = c.need("id");
            for (Store.WalletAddr a : me.addrs) {
                if (a.id.equals(id)) {
                    a.addr = addr(c, a.type);
                    return obj();
                }
            }
            throw ApiError.badParams("id");
        });
        on("/api/reward/get_withdraw_info", this::withdrawInfo);
        on("/api/reward/create_withdraw_apply", this::withdraw);
        on("/api/reward/get_withdraw_history", c -> {
            Store.User me = c.member();
            Store.Wallet w = wallet(me, c.need("wid"));
            List<Store.Withdrawal> list = new ArrayList<>();
            for (int i = store.withdrawals.size() - 1; i >= 0; i--) {
                if (store.withdrawals.get(i).wid.equals(w.wid)) {
                    list.add(store.withdrawals.get(i));
                }
            }
            return page(Page.byKey(list, c.str("cursor"), c.size(), x -> x.seq), "list", this::withdrawalView);
        });
    }

    /** 1 when a wallet of the user changed since they last opened the wallet list, else 0 (BadgeJson.wallet_changed). */
    static int walletChanged(Store.User u) {
        for (Store.Wallet w : u.wallets.values()) {
            if (w.changed > u.readWallets) {
                return 1;
            }
        }
        return 0;
    }

    // ---- rewards

    List<Reward> rewards(Store.User u) {
        List<Reward> out = new ArrayList<>();
        if (u.isGuest()) {
            return out;
        }
        add(out, "welcome", "welcome", null, u.ct);
        for (Store.User v : store.users.values()) {
            if (u.uid.equals(v.invitedBy) && !v.isGuest()) {
                add(out, "invite", "invite:" + v.uid, v.nick, v.ct);
            }
        }
        if (u.invitedBy != null) {
            add(out, "invited", "invited", null, u.ct);
        }
        out.sort((a, b) -> Long.compare(b.ct, a.ct));
        return out;
    }

    private void add(List<Reward> out, String rule, String key, String who, long ct) {
        for (Object o : store.seed.getJSONArray("reward_rules")) {
            JSONObject r = (JSONObject) o;
            if (rule.equals(r.getString("key"))) {
                Reward w = new Reward();
                w.key = key;
                w.title = r.getString("title") + (who == null ? "" : "（" + who + "）");
                w.total = r.getBigDecimal("pvt");
                w.times = r.getIntValue("times");
                w.ct = ct;
                out.add(w);
            }
        }
    }

    /** The PVT of the first n installments: equal parts, the last taking the remainder. */
    private static BigDecimal paid(Reward r, int n) {
        if (n >= r.times) {
            return r.total;
        }
        return r.total.divide(BigDecimal.valueOf(r.times), 8, RoundingMode.DOWN).multiply(BigDecimal.valueOf(n));
    }

    /** RewardGetDataJson: totals and the rewards, newest first. */
    private JSONObject rewardList(Call c) {
        Store.User me = c.member();
        List<Reward> list = rewards(me);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal received = BigDecimal.ZERO;
        for (Reward r : list) {
            total = total.add(r.total);
            received = received.add(paid(r, me.rewardTimes.getOrDefault(r.key, 0)));
        }
        Page<Reward> page = Page.byOffset(list, c.str("cursor"), c.size());
        JSONArray rows = new JSONArray();
        for (Reward r : page.items) {
            int times = me.rewardTimes.getOrDefault(r.key, 0);
            rows.add(obj("title", r.title, "remain_receive_times", r.times - times, "received_times", times,
                    "total_prize_pvt", Store.amount(r.total), "wait_pvt", Store.amount(r.total.subtract(paid(r, times))),
                    "ct", r.ct));
        }
        return obj("total_rewards_pvt", Store.amount(total), "received_pvt", Store.amount(received),
                "wait_pvt", Store.amount(total.subtract(received)), "rewards", rows, "cursor", page.cursor,
                "has_more", page.hasMore);
    }

    /** Pays every installment that is due (one a day from the reward's time) into the PVT wallet; RewardDataJson, whose red_bag and bonus_toast only come when something was paid. */
    private JSONObject receiveRewards(Call c) {
        Store.User me = c.member();
        long now = Store.now();
        BigDecimal sum = BigDecimal.ZERO;
        for (Reward r : rewards(me)) {
            int times = me.rewardTimes.getOrDefault(r.key, 0);
            int due = (int) Math.min(r.times, (now - r.ct) / 86400 + 1);
            if (due > times) {
                BigDecimal pay = paid(r, due).subtract(paid(r, times));
                store.book(me, "PVT", pay, "领取奖励：" + r.title);
                me.rewardTimes.put(r.key, due);
                sum = sum.add(pay);
            }
        }
        if (sum.signum() == 0) {
            return obj();
        }
        String pvt = Store.amount(sum);
        return obj("red_bag", obj("pvt", pvt, "desc", "已领取" + pvt + " PVT"), "bonus_toast", obj("pvt", pvt));
    }

    /** RewardWalletDataJson: the PVT balance, the reward totals and the PVT ledger, newest first. */
    private JSONObject pvtWallet(Call c) {
        Store.User me = c.member();
        Store.Wallet w = store.wallet(me, "PVT", true);
        w.read = store.currentSeq();
        JSONObject totals = rewardList(c);
        List<Store.WalletEntry> entries = new ArrayList<>(w.entries);
        java.util.Collections.reverse(entries);
        JSONObject page = page(Page.byKey(entries, c.str("cursor"), c.size(), e -> e.seq), "list",
                e -> obj("reason", e.reason, "change_pvt_num", (e.change.signum() > 0 ? "+" : "") + Store.amount(e.change),
                        "total_pvt_num", Store.amount(e.total), "ct", e.ct));
        page.put("pvt_num", Store.amount(w.balance));
        page.put("total_rewards_pvt", totals.get("total_rewards_pvt"));
        page.put("received_pvt", totals.get("received_pvt"));
        page.put("wait_pvt", totals.get("wait_pvt"));
        return page;
    }

    // ---- missions

    private Store.Mission mission(String id) {
        Store.Mission m = id == null ? null : store.missions.get(id);
        if (m == null) {
            throw new ApiError(ApiError.NO_MISSION, "活动不存在");
        }
        return m;
    }

    private int used(Store.Mission m, long since) {
        int n = 0;
        for (Store.Mining x : store.minings) {
            if (x.missionId.equals(m.id) && x.startedAt >= since) {
                n++;
            }
        }
        return n;
    }

    /** The user's mining of the mission, or null. */
    private Store.Mining miningOf(Store.Mission m, Store.User u) {
        for (Store.Mining x : store.minings) {
            if (u != null && x.missionId.equals(m.id) && x.uid.equals(u.uid)) {
                return x;
            }
        }
        return null;
    }

    int status(Store.Mission m, Store.User u, long now) {
        JSONObject s = m.seed;
        Store.Mining mine = miningOf(m, u);
        if (now < m.start) {
            return 10;
        }
        if (mine != null && mine.piecesLeft > 0 && now < mine.expiresAt) {
            return 40;
        }
        if (now >= m.end || mine != null || used(m, 0) >= s.getIntValue("total_pnum")) {
            return 60;
        }
        return used(m, Market.dayStart(now)) >= s.getIntValue("daily_pnum") ? 20 : 30;
    }

    boolean finished(JSONObject cond, Store.User u) {
        if (u == null || u.isGuest()) {
            return false;
        }
        switch (cond.getIntValue("condition_type")) {
            case 10:
                return u.tags.containsKey(cond.getString("tid"));
            case 20:
                return u.following.containsKey(cond.getString("uid"));
            case 40:
                return u.addrs.stream().anyMatch(a -> a.type.equals(cond.getString("addr_type")));
            case 50:
                return u.realAuth != null && u.realAuth.status == 4;
            case 60:
                return u.paidConditions.contains(cond.getString("condition_id"));
            default:
                return false;
        }
    }

    private boolean allFinished(Store.Mission m, Store.User u) {
        for (Object o : m.seed.getJSONArray("conditions")) {
            if (!finished((JSONObject) o, u)) {
                return false;
            }
        }
        return true;
    }

    /** MissionJson as the user sees it. */
    JSONObject mission(Store.Mission m, Store.User u, long now) {
        JSONObject s = m.seed;
        int status = status(m, u, now);
        Store.Mining mine = miningOf(m, u);
        BigDecimal per = s.getBigDecimal("per_cnum");
        int total = s.getIntValue("total_pnum");
        int daily = s.getIntValue("daily_pnum");
        int used = used(m, 0);
        int today = used(m, Market.dayStart(now));
        Market.Coin coin = store.market.bySymbol.get(s.getString("cname"));
        double cent = coin == null ? 0 : coin.usd(now) * store.market.usdCny * 100;
        JSONArray conditions = new JSONArray();
        for (Object o : s.getJSONArray("conditions")) {
            JSONObject cond = (JSONObject) o;
            conditions.add(obj("condition_id", cond.getString("condition_id"), "condition_type", cond.getIntValue("condition_type"),
                    "text", cond.getString("text"), "btn_text", cond.getString("btn_text"),
                    "btn_finish_text", cond.getString("btn_finish_text"), "finish", finished(cond, u),
                    "warning", Views.nz(cond.getString("warning")), "scheme_url", Views.nz(cond.getString("scheme_url"))));
        }
        boolean live = status == 40;
        String button = status == 10 ? "即将开始" : status == 20 ? "今日已领完" : status == 40 ? "挖矿中"
                : status == 60 ? (mine != null ? "已参与" : "已结束") : allFinished(m, u) ? "立即领取" : "完成任务后领取";
        return obj("mission_id", m.id, "status", status, "intro", s.getString("intro"), "outside_intro", s.getString("outside_intro"),
                "title", s.getString("title"), "list_desc", s.getString("list_desc"), "detail_desc", s.getString("detail_desc"),
                "cname", s.getString("cname"), "finish_btn_text", button,
                "per_cny_cent", Market.r8(per.doubleValue() * cent), "total_cny_cent", Market.r8(per.doubleValue() * total * cent),
                "per_cnum", Store.amount(per), "total_cnum", Store.amount(per.multiply(BigDecimal.valueOf(total))),
                "total_pnum", total, "used_pnum", used, "start_ts", m.start, "secs_to_start", Math.max(0, m.start - now),
                "secs_to_next", status == 20 ? Market.dayStart(now) + 86400 - now : 0,
                "crt_total_pnum", daily, "crt_used_pnum", today, "crt_available_pnum", Math.max(0, Math.min(daily - today, total - used)),
                "mining_remain_times", live ? mine.piecesLeft : 0, "mining_life_days", s.getIntValue("mining_life_days"),
                "secs_to_mining_timeout", live ? mine.expiresAt - now : 0, "show_detail", true, "participated", mine != null,
                "img", views.fileUrl(s.getString("img")), "conditions", conditions,
                "outside_conditions", s.getJSONArray("outside_conditions"));
    }

    /** MissionDataJson: qtype 4 upcoming (soonest first), 5 running, 6 ended (latest ended first); 20 a page. */
    private JSONObject missionWall(Call c) {
        Store.User me = c.user();
        int qtype = c.num("qtype", 5);
        long now = Store.now();
        List<Store.Mission> list = new ArrayList<>();
        for (Store.Mission m : store.missions.values()) {
            int status = status(m, me, now);
            if (qtype == 4 ? status == 10 : qtype == 6 ? status == 60 : status >= 20 && status <= 40) {
                list.add(m);
            }
        }
        list.sort((a, b) -> qtype == 4 ? Long.compare(a.start, b.start) : qtype == 6 ? Long.compare(b.end, a.end)
                : Long.compare(b.start, a.start));
        return page(Page.byOffset(list, c.str("cursor"), c.size()), "list", m -> mission(m, me, now));
    }

    /** Pays a type 60 condition from the PVT wallet (once; -1103 when the PVT balance is too low). */
    private JSONObject pay(Call c) {
        Store.User me = c.member();
        String id = c.need("condition_id");
        for (Store.Mission m : store.missions.values()) {
            for (Object o : m.seed.getJSONArray("conditions")) {
                JSONObject cond = (JSONObject) o;
                if (id.equals(cond.getString("condition_id")) && cond.getIntValue("condition_type") == 60) {
                    if (me.paidConditions.add(id)) {
                        try {
                            store.book(me, "PVT", cond.getBigDecimal("pvt").negate(), "活动任务：" + m.seed.getString("title"));
                        } catch (ApiError e) {
                            me.paidConditions.remove(id);
                            throw e;
                        }
                    }
                    return obj();
                }
            }
        }
        throw ApiError.badParams("condition_id");
    }

    /** Takes part: the mission must be open (status 30) and its conditions done (-1202 otherwise). */
    private void start(Store.User u, Store.Mission m) {
        long now = Store.now();
        int status = status(m, u, now);
        if (status != 30) {
            String why = status == 10 ? "活动还未开始" : status == 20 ? "今日份额已领完，明天再来吧"
                    : status == 40 || miningOf(m, u) != null ? "你已经参与过该活动" : "活动已结束";
            throw new ApiError(ApiError.MISSION_CLOSED, why);
        }
        if (!allFinished(m, u)) {
            throw new ApiError(ApiError.MISSION_CLOSED, "请先完成全部任务步骤");
        }
        JSONObject s = m.seed;
        int times = Math.max(1, s.getIntValue("mining_times"));
        Store.Mining x = new Store.Mining();
        x.id = store.newId();
        x.uid = u.uid;
        x.missionId = m.id;
        x.symbol = s.getString("cname");
        x.piece = s.getBigDecimal("per_cnum").divide(BigDecimal.valueOf(times), 8, RoundingMode.DOWN);
        x.piecesLeft = times;
        x.startedAt = now;
        x.nextAt = now;
        x.expiresAt = now + 86400L * s.getIntValue("mining_life_days");
        x.seq = store.nextSeq();
        store.minings.add(x);
    }

    /** MiningPoolJson. */
    private static JSONObject poolItem(Store.Mining m, long now) {
        return obj("mining", Store.amount(m.piece), "mining_id", m.id, "cname", m.symbol,
                "secs_to_recv", Math.max(0, m.nextAt - now));
    }

    /** Collects a ready piece into the coin's wallet; answers the same mining's next piece, or {} when done. */
    private JSONObject receiveMining(Call c) {
        Store.User me = c.member();
        String id = c.need("mining_id");
        long now = Store.now();
        for (Store.Mining m : store.minings) {
            if (m.id.equals(id) && m.uid.equals(me.uid) && m.piecesLeft > 0 && now < m.expiresAt) {
                if (m.nextAt > now) {
                    throw new ApiError(ApiError.MINING_NOT_READY, "还需" + ((m.nextAt - now + 59) / 60) + "分钟才能采集");
                }
                store.book(me, m.symbol, m.piece, "空投挖矿：" + store.missions.get(m.missionId).seed.getString("title"));
                m.piecesLeft--;
                m.nextAt = now + store.missions.get(m.missionId).seed.getLongValue("mining_interval_secs");
                return m.piecesLeft > 0 ? poolItem(m, now) : obj();
            }
        }
        throw new ApiError(ApiError.NO_MINING, "矿已采集或已过期");
    }

    /** The session user of a captcha call: the body's session, or the one in its header or data.header; -11 / -12. */
    private Store.User captchaUser(Call c) {
        Store.User u = c.viewer;
        JSONObject data = json(c.body.get("data"));
        if (u == null) {
            JSONObject header = json(c.body.get("header"));
            if (header == null && data != null) {
                header = json(data.get("header"));
            }
            u = store.sessionUser(header == null ? null : header.getString("session"));
        }
        if (u == null) {
            throw new ApiError(ApiError.NO_SESSION, "登录已过期，请重新登录");
        }
        if (u.isGuest()) {
            throw new ApiError(ApiError.NEED_LOGIN, "请先登录");
        }
        return u;
    }

    private static JSONObject json(Object o) {
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        if (o instanceof String && ((String) o).trim().startsWith("{")) {
            try {
                return JSON.parseObject((String) o);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** The captcha's first step for taking part in mission_id (the session comes in "header"). */
    private JSONObject gtInit(Call c) {
        Store.User u = captchaUser(c);
        Store.Mission m = mission(c.need("mission_id"));
        JSONObject r = AccountGroup.newChallenge(store, c);
        JSONObject kept = store.challenges.get(r.getString("challenge"));
        kept.put("uid", u.uid);
        kept.put("mission_id", m.id);
        return r;
    }

    /**
     * Checks the captcha answer and takes part in the mission of its gt_init. Asked again with the
     * same answer (the app and the captcha library both send it) it answers success once more.
     */
    private JSONObject gtCheck(Call c) {
        Store.User u = captchaUser(c);
        JSONObject ch = AccountGroup.passCaptcha(store, c);
        if (ch.getString("mission_id") == null || !u.uid.equals(ch.getString("uid"))) {
            throw new ApiError(ApiError.BAD_CAPTCHA, "验证失败，请重试");
        }
        if (!ch.getBooleanValue("done")) {
            start(u, mission(ch.getString("mission_id")));
            ch.put("done", true);
        }
        return obj("status", "success");
    }

    // ---- wallets and withdrawals

    /** One of the user's wallets by wid, or -1106. */
    private static Store.Wallet wallet(Store.User u, String wid) {
        for (Store.Wallet w : u.wallets.values()) {
            if (w.wid.equals(wid)) {
                return w;
            }
        }
        throw new ApiError(ApiError.NO_WALLET, "钱包不存在");
    }

    /** CoinIntroJson; price_cny_cent is one coin's price in fen. */
    private JSONObject walletView(Store.Wallet w) {
        Market.Coin coin = store.market.bySymbol.get(w.symbol);
        Store.Tag t = coin == null ? null : store.tags.get(coin.tid);
        boolean pvt = "PVT".equals(w.symbol);
        return obj("wid", w.wid, "cname", w.symbol, "intro", pvt ? "PVT是社区贡献积分，来自任务奖励。" : t == null ? "" : Views.nz(t.intro),
                "img", t == null ? "" : views.fileUrl(t.cover),
                "price_cny_cent", coin == null ? 0 : Market.r8(coin.usd(Store.now()) * store.market.usdCny * 100),
                "coin_num", Store.amount(w.balance), "has_badge", w.changed > w.read, "is_pvt", pvt);
    }

    /** CoinIntroDataJson: the coin wallets, the PVT wallet and the coins' total value in fen. */
    private JSONObject allWallets(Call c) {
        Store.User me = c.member();
        Store.Wallet pvt = store.wallet(me, "PVT", true);
        JSONArray list = new JSONArray();
        double cents = 0;
        for (Store.Wallet w : me.wallets.values()) {
            if (w != pvt) {
                JSONObject v = walletView(w);
                list.add(v);
                cents += w.balance.doubleValue() * v.getDoubleValue("price_cny_cent");
            }
        }
        me.readWallets = store.currentSeq();
        return obj("list", list, "pvt_wallet", walletView(pvt), "total_price_cny", Market.r8(cents));
    }

    /** The market coin of a wallet that can be withdrawn (-1106 for PVT). */
    private Market.Coin coinOf(Store.Wallet w) {
        Market.Coin coin = store.market.bySymbol.get(w.symbol);
        if (coin == null || coin.withdraw == null) {
            throw new ApiError(ApiError.NO_WALLET, w.symbol + "不支持提现");
        }
        return coin;
    }

    private JSONObject withdrawInfo(Call c) {
        Store.User me = c.member();
        Store.Wallet w = wallet(me, c.need("wid"));
        JSONObject rule = coinOf(w).withdraw;
        String last = "";
        for (Store.Withdrawal x : store.withdrawals) {
            if (x.uid.equals(me.uid) && x.symbol.equals(w.symbol)) {
                last = x.address;
            }
        }
        if (last.isEmpty()) {
            for (Store.WalletAddr a : me.addrs) {
                if (a.addr.matches(rule.getString("addr"))) {
                    last = a.addr;
                    break;
                }
            }
        }
        return obj("cname", w.symbol, "wid", w.wid, "withdraw_service_coin_num_f", rule.getDoubleValue("fee"),
                "withdraw_min_coin_num_f", rule.getDoubleValue("min"), "coin_num_f", w.balance.doubleValue(),
                "coin_num_precision", rule.getIntValue("precision"), "withdraw_tips", rule.getString("tips"),
                "info", "手续费" + Store.amount(rule.getBigDecimal("fee")) + " " + w.symbol + "，最少提现"
                        + Store.amount(rule.getBigDecimal("min")) + " " + w.symbol + "，申请后约10分钟到账",
                "info_h5", "", "last_withdraw_address", last);
    }

    /**
     * Applies a withdrawal: -1106 unknown wallet or PVT; -1102 no withdraw password set, -1101 a
     * wrong one; -1104 below the minimum; -1103 more than the balance; -1105 a bad address.
     */
    private JSONObject withdraw(Call c) {
        Store.User me = c.member();
        Store.Wallet w = wallet(me, c.need("wid"));
        JSONObject rule = coinOf(w).withdraw;
        String passwd = c.str("withdraw_passwd");
        AccountGroup.checkWithdraw(me, passwd == null ? "" : passwd);
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.need("withdraw_coin_num_f")).setScale(rule.getIntValue("precision"), RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            throw ApiError.badParams("withdraw_coin_num_f");
        }
        if (amount.compareTo(rule.getBigDecimal("min")) < 0) {
            throw new ApiError(ApiError.BELOW_MINIMUM, "最少提现" + Store.amount(rule.getBigDecimal("min")) + " " + w.symbol);
        }
        if (amount.compareTo(w.balance) > 0) {
            throw new ApiError(ApiError.BALANCE_LOW, w.symbol + "余额不足");
        }
        String address = c.str("withdraw_address");
        if (address == null || !address.matches(rule.getString("addr"))) {
            throw new ApiError(ApiError.BAD_ADDRESS, "提现地址格式不正确");
        }
        store.book(me, w.symbol, amount.negate(), "提现");
        Store.Withdrawal x = new Store.Withdrawal();
        x.id = store.newId();
        x.uid = me.uid;
        x.wid = w.wid;
        x.symbol = w.symbol;
        x.address = address;
        x.remark = Views.nz(c.str("remark"));
        x.amount = amount;
        x.fee = rule.getBigDecimal("fee");
        x.seq = store.nextSeq();
        x.ct = Store.now();
        store.withdrawals.add(x);
        return obj();
    }

    /** WithdrawHistoryJson: status 10 while under way, 20 done (10 minutes after the application). */
    private JSONObject withdrawalView(Store.Withdrawal x) {
        boolean done = Store.now() - x.ct >= WITHDRAW_SECONDS;
        return obj("withdraw_id", x.id, "status", done ? 20 : 10, "wid", x.wid, "withdraw_address", x.address,
                "withdraw_coin_num", Store.amount(x.amount), "withdraw_actual_coin_num", Store.amount(x.amount.subtract(x.fee)),
                "withdraw_service_coin_num", Store.amount(x.fee), "withdraw_trade_id", done ? "0x" + sha256(x.id) : "",
                "ct", x.ct, "ft", done ? x.ct + WITHDRAW_SECONDS : 0, "cname", x.symbol, "reason", "");
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String addrType(Call c) {
        String type = c.str("type") == null ? "ethereum" : c.str("type");
        if (!store.seed.getJSONObject("wallet_addr_types").containsKey(type)) {
            throw ApiError.badParams("type");
        }
        return type;
    }

    /** The call's addr, which must fit the type's pattern (-1105). */
    private String addr(Call c, String type) {
        String addr = c.need("addr");
        if (!addr.matches(store.seed.getJSONObject("wallet_addr_types").getString(type))) {
            throw new ApiError(ApiError.BAD_ADDRESS, "钱包地址格式不正确");
        }
        return addr;
    }
}
