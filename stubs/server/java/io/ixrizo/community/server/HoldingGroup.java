package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /api/portfolio/* (one's watched pairs, pinned ones first) and /api/asset2/* (one's holdings:
 * records of a coin's balance and cost at a place, valued at the current prices).
 */
final class HoldingGroup extends Group {

    HoldingGroup(StandInServer server) {
        super(server);
        on("/api/portfolio/get_my_portfolio", c -> {
            Store.User me = c.user();
            JSONArray pairs = new JSONArray();
            for (String id : portfolio(me)) {
                pairs.add(views.pair(store.market.pairs.get(id), me));
            }
            return obj("portfolio", obj("uid", me.uid, "xch_pairs", pairs));
        });
        on("/api/portfolio/add_xch_pair", c -> {
            Store.User me = c.user();
            List<String> ids = ids(c);
            for (String id : ids) {
                if (!me.portfolio.contains(id)) {
                    me.portfolio.add(id);
                }
            }
            return obj();
        });
        on("/api/portfolio/remove_xch_pair", c -> {
            Store.User me = c.user();
            for (String id : ids(c)) {
                me.portfolio.remove(id);
                me.topPairs.remove(id);
            }
            return obj();
        });
        on("/api/portfolio/update_xch_pair", this::updatePair);
        on("/api/asset2/get_my_assets", this::assets);
        on("/api/asset2/add_asset", c -> {
            Store.User me = c.user();
            Store.AssetItem a = new Store.AssetItem();
            a.coinTid = QuoteGroup.coin(store, c.need("coin_tid")).tid;
            a.ct = Store.now();
            fill(c, a);
            me.assets.add(a);
            return obj();
        });
        on("/api/asset2/update_asset", c -> {
            Store.AssetItem a = item(c.user(), c);
            fill(c, a);
            return obj();
        });
        on("/api/asset2/delete_asset", c -> {
            Store.User me = c.user();
            me.assets.remove(item(me, c));
            return obj();
        });
        on("/api/asset2/clear_assets", c -> {
            Store.User me = c.user();
            String tid = c.str("coin_tid");
            me.assets.removeIf(a -> tid == null || a.coinTid.equals(tid));
            return obj();
        });
    }

    /** The portfolio in shown order: pinned pairs (latest pinned first), then the rest in order. */
    private List<String> portfolio(Store.User me) {
        List<String> out = new ArrayList<>();
        List<String> top = new ArrayList<>(me.topPairs);
        for (int i = top.size() - 1; i >= 0; i--) {
            if (me.portfolio.contains(top.get(i))) {
                out.add(top.get(i));
            }
        }
        for (String id : me.portfolio) {
            if (!out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /** xch_pair_ids, each a pair of the market (-3001 otherwise). */
    private List<String> ids(Call c) {
        List<String> ids = c.list("xch_pair_ids");
        if (ids.isEmpty()) {
            throw ApiError.badParams("xch_pair_ids");
        }
        for (String id : ids) {
            QuoteGroup.pair(store, id);
        }
        return ids;
    }

    /** is_top pins or unpins the pair; new_pos moves it to that place of the shown order. */
    private JSONObject updatePair(Call c) {
        Store.User me = c.user();
        String id = QuoteGroup.pair(store, c.need("xch_pair_id")).id;
        if (!me.portfolio.contains(id)) {
            throw new ApiError(ApiError.NO_PAIR, "交易对不在自选中");
        }
        if (c.flag("is_top")) {
            me.topPairs.remove(id);
            me.topPairs.add(id);
        } else {
            me.topPairs.remove(id);
        }
        int pos = c.num("new_pos", -1);
        if (pos >= 0) {
            List<String> order = portfolio(me);
            order.remove(id);
            order.add(Math.min(pos, order.size()), id);
            me.portfolio.clear();
            me.portfolio.addAll(order);
        }
        return obj();
    }

    /** The record item_index (counted within coin_tid), or -3003. */
    private static Store.AssetItem item(Store.User me, Call c) {
        String tid = c.need("coin_tid");
        int index = c.num("item_index", -1);
        int i = 0;
        for (Store.AssetItem a : me.assets) {
            if (a.coinTid.equals(tid) && i++ == index) {
                return a;
            }
        }
        throw new ApiError(ApiError.NO_ASSET, "持仓记录不存在");
    }

    /** Sets a record from the call: balance (> 0), cost and its symbol, place (an exchange or wallet tag), time, remark. */
    private void fill(Call c, Store.AssetItem a) {
        double balance = dbl(c, "balance");
        if (!(balance > 0)) {
            throw ApiError.badParams("balance");
        }
        String place = c.str("place_tid");
        if (place != null) {
            Store.Tag t = TagGroup.tag(store, place);
            if (t.ttype != 3 && t.ttype != 4) {
                throw ApiError.badParams("place_tid");
            }
        }
        a.balance = balance;
        a.cost = Math.max(0, dbl(c, "cost"));
        a.costSymbol = store.market.symbol(c.str("cost_symbol"));
        a.placeTid = place;
        a.placeTtype = c.num("place_ttype", place == null ? 4 : store.tags.get(place).ttype);
        a.time = c.lng("time", Store.now());
        a.remark = Views.nz(c.str("remark"));
        a.ut = Store.now();
    }

    private static double dbl(Call c, String key) {
        String s = c.str(key);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ApiError.badParams(key);
        }
    }

    /**
     * AssetsDataJson in price_symbol: per coin (positions, by share of the total value) the
     * balance, value, cost, gain (change, changepct in %) and the gain of the last 24h (changeday,
     * changepctday), and the same per record (items); ratio is the share of the value (0 to 1).
     */
    private JSONObject assets(Call c) {
        Store.User me = c.user();
        Market m = store.market;
        String sym = m.symbol(c.str("price_symbol"));
        long now = Store.now();
        double r = m.rate(sym, now);
        Map<String, List<Store.AssetItem>> byCoin = new LinkedHashMap<>();
        for (Store.AssetItem a : me.assets) {
            byCoin.computeIfAbsent(a.coinTid, k -> new ArrayList<>()).add(a);
        }
        double totalUsd = 0;
        for (Store.AssetItem a : me.assets) {
            totalUsd += a.balance * m.coins.get(a.coinTid).usd(now);
        }
        List<JSONObject> positions = new ArrayList<>();
        double[] sum = new double[3];
        for (Map.Entry<String, List<Store.AssetItem>> e : byCoin.entrySet()) {
            Market.Coin coin = m.coins.get(e.getKey());
            double price = coin.usd(now);
            double dayAgo = coin.usd(Math.max(now - 86400, coin.start()));
            double balance = 0;
            double costUsd = 0;
            long ct = Long.MAX_VALUE;
            long ut = 0;
            JSONArray items = new JSONArray();
            for (Store.AssetItem a : e.getValue()) {
                balance += a.balance;
                costUsd += a.cost / m.rate(a.costSymbol, now);
                ct = Math.min(ct, a.ct);
                ut = Math.max(ut, a.ut);
            }
            for (Store.AssetItem a : e.getValue()) {
                Store.Tag place = a.placeTid == null ? null : store.tags.get(a.placeTid);
                JSONObject item = gains(a.balance, price, dayAgo, a.cost / m.rate(a.costSymbol, now), r, balance, now);
                item.putAll(obj("place_tid", Views.nz(a.placeTid), "place_ttype", a.placeTtype,
                        "place", place == null ? null : views.tag(place, me), "balance", a.balance, "cost", a.cost,
                        "cost_symbol", a.costSymbol, "time", a.time, "remark", a.remark));
                items.add(item);
            }
            JSONObject pos = gains(balance, price, dayAgo, costUsd, r, totalUsd / price, now);
            pos.putAll(obj("tid", coin.tid, "tag", views.tag(store.tags.get(coin.tid), me), "balance", balance,
                    "ct", ct, "ut", ut, "items", items));
            positions.add(pos);
            sum[0] += balance * price;
            sum[1] += costUsd;
            sum[2] += balance * (price - dayAgo);
        }
        TagGroup.sortBy(positions, null, "ratio", -1);
        return obj("assets", obj("uid", me.uid, "change", Market.r8((sum[0] - sum[1]) * r),
                "changepct", pct(sum[0] - sum[1], sum[1]), "changeday", Market.r8(sum[2] * r),
                "changepctday", pct(sum[2], sum[0] - sum[2]), "total_values", m.money(sum[0], now),
                "total_cost", Market.r8(sum[1] * r), "positions", positions));
    }

    /** Value, cost and gains of a balance (costs in USD) in the symbol's units (rate r); ratio against of. */
    private JSONObject gains(double balance, double price, double dayAgo, double costUsd, double r, double of, long now) {
        double value = balance * price;
        double day = balance * (price - dayAgo);
        return obj("values", store.market.money(value, now), "cost", Market.r8(costUsd * r),
                "change", Market.r8((value - costUsd) * r), "changepct", pct(value - costUsd, costUsd),
                "changeday", Market.r8(day * r), "changepctday", pct(day, value - day),
                "ratio", of > 0 ? Market.r8(balance / of) : 0);
    }

    private static double pct(double part, double of) {
        return of > 0 ? Market.r8(part / of * 100) : 0;
    }
}
