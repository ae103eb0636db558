package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/quotation/*: pairs (lists, search, one pair), K-lines, price ticks, the market overview,
 * the coins' up/down counts and money flows, and a pair's or coin's flows (24h split by deal
 * size, daily history, 15-minute flows, large deals). All computed by {@link Market}.
 */
final class QuoteGroup extends Group {

    QuoteGroup(StandInServer server) {
        super(server);
        on("/api/quotation/klines", this::klines);
        on("/api/quotation/xch_pairs", this::pairs);
        on("/api/quotation/search_xch_pairs", this::search);
        on("/api/quotation/get_xch_pair", c -> obj("xch_pair", views.pair(pair(store, c.need("xch_pair_id")), c.viewer)));
        on("/api/quotation/get_top_exchanges", c -> {
            long now = Store.now();
            List<Store.Tag> list = new ArrayList<>();
            for (String tid : store.market.exchanges) {
                list.add(store.tags.get(tid));
            }
            list.sort((a, b) -> Double.compare(volume(b.tid, now), volume(a.tid, now)));
            return obj("tags", map(list, t -> views.tag(t, c.viewer)));
        });
        on("/api/quotation/overview", this::overview);
        on("/api/quotation/coin_global_flow", this::globalFlow);
        on("/api/quotation/coin_change_stats", c -> {
            int up = 0;
            int flat = 0;
            int down = 0;
            for (Market.Coin coin : store.market.coins.values()) {
                double pct = store.market.changePct(coin, Store.now());
                if (Math.abs(pct) < 0.01) {
                    flat++;
                } else if (pct > 0) {
                    up++;
                } else {
                    down++;
                }
            }
            return obj("coin_change_stats", obj("down24hour", down, "flat24hour", flat, "up24hour", up));
        });
        on("/api/quotation/price_ticks", c -> store.market.ticks(coin(store, c.need("from_tid")), c.lng("to_ts", 0),
                c.lng("duration", 86400), store.market.symbol(c.str("price_symbol"))));
        on("/api/quotation/xch_pair_deal_distribution", c -> obj("flows", store.market.flows(series(c), Store.now())));
        on("/api/quotation/xch_pair_daily_deal_distribution", c -> {
            int size = c.num("offset", 7);
            return store.market.history(series(c), c.str("cursor"), size > 0 ? size : 7, Store.now());
        });
        on("/api/quotation/xch_pair_deal_minutes_distribution", c -> store.market.minutes(series(c), Store.now()));
        on("/api/quotation/xch_pair_huge_deals", c -> store.market.hugeDeals(series(c), c.str("cursor"), Call.PAGE, Store.now()));
    }

    /** A pair of the market, or -3001. */
    static Market.Pair pair(Store store, String id) {
        Market.Pair p = store.market.pairs.get(id);
        if (p == null) {
            throw new ApiError(ApiError.NO_PAIR, "交易对不存在");
        }
        return p;
    }

    /** A coin with market data: -2104 for an unknown tag, -3002 for a tag without quotes. */
    static Market.Coin coin(Store store, String tid) {
        TagGroup.tag(store, tid);
        Market.Coin c = store.market.coins.get(tid);
        if (c == null) {
            throw new ApiError(ApiError.NO_MARKET, "该话题没有行情");
        }
        return c;
    }

    /** The pair (xch_pair_id) or, without one, the coin (coin_tid) a flow call is about. */
    private Market.Series series(Call c) {
        String id = c.str("xch_pair_id");
        return id != null ? pair(store, id) : coin(store, c.need("coin_tid"));
    }

    private double volume(String exchangeTid, long now) {
        double usd = 0;
        for (Market.Pair p : store.market.pairs.values()) {
            if (p.exchangeTid.equals(exchangeTid)) {
                usd += store.market.day(p, now).volume;
            }
        }
        return usd;
    }

    /**
     * KlineListBean: the pair's bars of interval (or period) seconds (60 to 4 weeks) in [from_ts, to_ts),
     * oldest first; without from_ts the count (default 200) bars up to to_ts (default now).
     */
    private JSONObject klines(Call c) {
        Market.Pair p = pair(store, c.need("xch_pair_id"));
        long interval = c.lng("interval", c.lng("period", 0));
        if (interval < 60 || interval > 4 * 604800) {
            throw ApiError.badParams("interval");
        }
        long to = c.lng("to_ts", 0);
        if (to <= 0) {
            to = Store.now() + 1;
        }
        long from = c.lng("from_ts", 0);
        if (from <= 0 || from >= to) {
            from = to - interval * Math.max(1, Math.min(c.num("count", 200), Market.MAX_BARS));
        }
        return obj("klines", store.market.klines(p, interval, from, to));
    }

    /**
     * QuotePairDataJson: pairs of the coin (from_tid), quote coin (to_tid) and exchange
     * (exchange_tid) given, by sort_key (price, changepct24hour, volume24hour; volume by default)
     * in sort_direction (1 ascending, else descending), 20 a page.
     */
    private JSONObject pairs(Call c) {
        String from = c.str("from_tid");
        String to = c.str("to_tid");
        String ex = c.str("exchange_tid");
        List<Market.Pair> list = new ArrayList<>();
        for (Market.Pair p : store.market.pairs.values()) {
            if ((from == null || p.from.tid.equals(from)) && (to == null || p.to.tid.equals(to))
                    && (ex == null || p.exchangeTid.equals(ex))) {
                list.add(p);
            }
        }
        return pairPage(c, list, c.str("sort_key"), c.num("sort_direction", -1) == 1 ? 1 : -1);
    }

    private JSONObject pairPage(Call c, List<Market.Pair> list, String key, int dir) {
        List<JSONObject> views = new ArrayList<>();
        for (Market.Pair p : list) {
            views.add(this.views.pair(p, c.viewer));
        }
        String k = "price".equals(key) || "changepct24hour".equals(key) ? key : "volume24hourto";
        TagGroup.sortBy(views, "quote", k, dir);
        Page<JSONObject> page = Page.byOffset(views, c.str("cursor"), Call.PAGE);
        return obj("xch_pairs", page.items, "cursor", page.cursor, "has_more", page.hasMore);
    }

    /**
     * Pairs whose coins ("BTC", "BTC/USDT") or exchange name hold q, of the exchange given; all
     * pairs without q; busiest first.
     */
    private JSONObject search(Call c) {
        String q = c.str("q") == null ? null : c.str("q").toUpperCase();
        String ex = c.str("exchange_tid");
        List<Market.Pair> list = new ArrayList<>();
        for (Market.Pair p : store.market.pairs.values()) {
            Store.Tag exTag = store.tags.get(p.exchangeTid);
            String name = p.from.symbol + "/" + p.to.symbol;
            if ((ex == null || p.exchangeTid.equals(ex)) && (q == null || name.contains(q)
                    || exTag != null && exTag.name.toUpperCase().contains(q))) {
                list.add(p);
            }
        }
        return pairPage(c, list, null, -1);
    }

    /** MarketOverViewJson in price_symbol: BTC and ETH prices, all coins' market cap and 24h volume. */
    private JSONObject overview(Call c) {
        Market m = store.market;
        String sym = m.symbol(c.str("price_symbol"));
        long now = Store.now();
        double r = m.rate(sym, now);
        double cap = 0;
        double volume = 0;
        for (Market.Coin coin : m.coins.values()) {
            cap += coin.supply * coin.usd(now);
            volume += m.day(coin, now).volume;
        }
        return obj("btc_price", Market.r8(m.bySymbol.get("BTC").usd(now) * r),
                "eth_price", Market.r8(m.bySymbol.get("ETH").usd(now) * r),
                "totalmktcap", Market.r8(cap * r), "totalvolume24hto", Market.r8(volume * r));
    }

    /**
     * CoinGlobalFlow: each coin's net inflow over 24h (USD), ranked by it (1 the most); order 1
     * lists the smallest first, -1 the largest; 20 a page.
     */
    private JSONObject globalFlow(Call c) {
        long now = Store.now();
        List<JSONObject> rows = new ArrayList<>();
        for (Market.Coin coin : store.market.coins.values()) {
            Store.Tag t = store.tags.get(coin.tid);
            double[] f = Market.split(coin, now - 86400, now, 300);
            rows.add(obj("ch_name", t == null ? coin.symbol : Views.nz(t.chName), "cover", t == null ? "" : views.fileUrl(t.cover),
                    "increase_rate", Market.r8(store.market.changePct(coin, now)),
                    "pure_inflow_usd", Market.r8(Market.in(f) - Market.out(f)), "rank", 0, "symbol", coin.symbol,
                    "coin_tid", coin.tid));
        }
        TagGroup.sortBy(rows, null, "pure_inflow_usd", -1);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", i + 1);
        }
        if (c.num("order", -1) == 1) {
            java.util.Collections.reverse(rows);
        }
        Page<JSONObject> page = Page.byOffset(rows, c.str("cursor"), Call.PAGE);
        JSONArray flows = new JSONArray();
        flows.addAll(page.items);
        return obj("cursor", page.cursor, "flows", flows, "has_more", page.hasMore, "usd_cny_rate", store.market.usdCny);
    }
}
