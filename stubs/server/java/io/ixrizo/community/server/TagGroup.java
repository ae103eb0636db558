package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * /api/tag/*: tag lists (keyword query, hot tags, the seed's tag groups, discovery, the search
 * screens' default lists), a tag's detail (with quote, price ticks and pairs for coins and
 * exchanges), the coin ranking and the exchange ranking. Hot order is members and live posts.
 */
final class TagGroup extends Group {

    TagGroup(StandInServer server) {
        super(server);
        on("/api/tag/query", this::query);
        on("/api/tag/get_groups", c -> {
            JSONArray groups = new JSONArray();
            for (Object o : store.seed.getJSONArray("tag_groups")) {
                JSONObject g = (JSONObject) o;
                groups.add(obj("gid", g.getString("gid"), "name", g.getString("name")));
            }
            return obj("groups", groups);
        });
        on("/api/tag/group_query", c -> {
            String gid = c.need("gid");
            for (Object o : store.seed.getJSONArray("tag_groups")) {
                JSONObject g = (JSONObject) o;
                if (gid.equals(g.getString("gid"))) {
                    JSONArray ttypes = g.getJSONArray("ttypes");
                    return list(c, hot(t -> ttypes == null ? t.ttype <= 3 : ttypes.contains(t.ttype)));
                }
            }
            throw ApiError.badParams("gid");
        });
        on("/api/tag/discovery_query", c -> list(c, hot(t -> t.ttype <= 3 && (c.viewer == null || !c.viewer.tags.containsKey(t.tid)))));
        on("/api/tag/search_tag_query", c -> list(c, hot(t -> t.ttype == 1)));
        on("/api/tag/search_exc_query", c -> list(c, hot(t -> t.ttype == 2 || t.ttype == 3)));
        on("/api/tag/detail", this::detail);
        on("/api/tag/coins", this::coins);
        on("/api/tag/exchanges", this::exchanges);
    }

    interface TagFilter {
        boolean test(Store.Tag t);
    }

    int heat(Store.Tag t) {
        return 2 * store.membersOf(t.tid).size() + views.tagPosts(t.tid).size();
    }

    /** The tags passing the filter, hottest first. */
    List<Store.Tag> hot(TagFilter f) {
        List<Store.Tag> list = new ArrayList<>();
        for (Store.Tag t : store.tags.values()) {
            if (f.test(t)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt(this::heat).reversed());
        return list;
    }

    /** TagDiscoverJson: a page (by position) of the list. */
    private JSONObject list(Call c, List<Store.Tag> tags) {
        return page(Page.byOffset(tags, c.str("cursor"), c.size()), "list", t -> views.tag(t, c.viewer));
    }

    /**
     * TagListJson: tags whose name, Chinese or English name holds the keyword (exact names first),
     * of the asked ttypes; without a keyword the 10 hottest (topics, coins, exchanges unless ttypes
     * says otherwise).
     */
    private JSONObject query(Call c) {
        String key = c.str("keyword");
        List<String> types = c.list("ttypes");
        TagFilter typeOk = t -> types.isEmpty() ? key != null || t.ttype <= 3 : types.contains(String.valueOf(t.ttype));
        List<Store.Tag> list;
        if (key == null) {
            list = hot(typeOk);
            list = list.subList(0, Math.min(10, list.size()));
        } else {
            String k = key.toLowerCase();
            list = hot(t -> typeOk.test(t) && (contains(t.name, k) || contains(t.chName, k) || contains(t.enName, k)));
            list.sort(Comparator.comparing(t -> !(k.equalsIgnoreCase(t.name) || k.equalsIgnoreCase(t.chName))));
            list = list.subList(0, Math.min(20, list.size()));
        }
        return obj("tags", map(list, t -> views.tag(t, c.viewer)));
    }

    private static boolean contains(String s, String k) {
        return s != null && s.toLowerCase().contains(k);
    }

    static Store.Tag tag(Store store, String tid) {
        Store.Tag t = tid == null ? null : store.tags.get(tid);
        if (t == null) {
            throw new ApiError(ApiError.NO_TAG, "话题不存在");
        }
        return t;
    }

    /**
     * TagDetailDataJson: the tag with its description rows (shows); a coin adds its quote and 24h
     * price ticks in price_symbol, an exchange the coins its pairs are quoted in (to_coins).
     */
    private JSONObject detail(Call c) {
        Store.Tag t = tag(store, c.need("tid"));
        String sym = store.market.symbol(c.str("price_symbol"));
        long now = Store.now();
        JSONObject j = views.tag(t, c.viewer);
        JSONArray shows = new JSONArray();
        Market.Coin coin = store.market.coins.get(t.tid);
        if (coin != null) {
            double cap = coin.supply * coin.usd(now);
            j.put("quote", store.market.quote(coin, sym, now));
            j.put("price_ticks", store.market.ticks(coin, now, 86400, sym));
            shows.add(show("英文名", Views.nz(t.enName), 1));
            shows.add(show("发行总量", String.format("%,.0f %s", coin.supply, coin.symbol), 1));
            shows.add(show("流通市值", String.format("¥%,.0f", cap * store.market.usdCny), 1));
            shows.add(show("市值排名", "第" + store.market.rank(coin, now) + "名", 1));
        } else if (t.ttype == 3) {
            Set<String> toCoins = new LinkedHashSet<>();
            double volume = 0;
            int pairs = 0;
            for (Market.Pair p : store.market.pairs.values()) {
                if (p.exchangeTid.equals(t.tid)) {
                    toCoins.add(p.to.tid);
                    volume += store.market.day(p, now).volume;
                    pairs++;
                }
            }
            JSONArray refs = new JSONArray();
            for (String tid : toCoins) {
                refs.add(views.coinRef(store.market.coins.get(tid)));
            }
            j.put("to_coins", refs);
            shows.add(show("交易对", pairs + "个", 1));
            shows.add(show("24小时成交额", String.format("¥%,.0f", volume * store.market.usdCny), 1));
        }
        shows.add(show("简介", Views.nz(t.intro), 2));
        j.put("shows", shows);
        return obj("tag", j);
    }

    private static JSONObject show(String title, String content, int stype) {
        return obj("title", title, "content", content, "stype", stype);
    }

    /**
     * TagQuoteDataJson: coins with market data whose market-cap rank is within rank_top, by
     * sort_key (mktcap, price, changepct24hour, volume24hour; mktcap by default) in
     * sort_direction (1 ascending, else descending), each with its quote and 24h price ticks.
     */
    private JSONObject coins(Call c) {
        String sym = store.market.symbol(c.str("price_symbol"));
        int rankTop = c.num("rank_top", Integer.MAX_VALUE);
        String key = c.str("sort_key") == null ? "mktcap" : c.str("sort_key");
        int dir = c.num("sort_direction", -1) == 1 ? 1 : -1;
        long now = Store.now();
        List<JSONObject> list = new ArrayList<>();
        for (Market.Coin coin : store.market.coins.values()) {
            JSONObject quote = store.market.quote(coin, sym, now);
            Store.Tag t = store.tags.get(coin.tid);
            if (t == null || quote.getIntValue("rank") > rankTop) {
                continue;
            }
            list.add(obj("name", t.name, "ch_name", Views.nz(t.chName), "en_name", Views.nz(t.enName),
                    "cover", views.fileUrl(t.cover), "tid", t.tid, "quote", quote,
                    "price_ticks", store.market.ticks(coin, now, 86400, sym).getJSONArray("price_ticks")));
        }
        sortBy(list, "quote", key, dir);
        return obj("tags", list);
    }

    /** Sorts by a number of the items' sub-object (under sub, or the item itself when sub is null). */
    static void sortBy(List<JSONObject> list, String sub, String key, int dir) {
        list.sort((a, b) -> {
            JSONObject x = sub == null ? a : a.getJSONObject(sub);
            JSONObject y = sub == null ? b : b.getJSONObject(sub);
            return dir * Double.compare(x.getDoubleValue(key), y.getDoubleValue(key));
        });
    }

    /** ExchangeDailyTopsDataJson: exchanges with their 24h volume, by sort_key hot (default) or volume. */
    private JSONObject exchanges(Call c) {
        long now = Store.now();
        int dir = c.num("sort_direction", -1) == 1 ? 1 : -1;
        boolean byVolume = "volume".equals(c.str("sort_key"));
        List<JSONObject> list = new ArrayList<>();
        for (String tid : store.market.exchanges) {
            Store.Tag t = store.tags.get(tid);
            double usd = 0;
            for (Market.Pair p : store.market.pairs.values()) {
                if (p.exchangeTid.equals(tid)) {
                    usd += store.market.day(p, now).volume;
                }
            }
            list.add(obj("cny", Market.r8(usd * store.market.usdCny), "cover", views.fileUrl(t.cover), "name", t.name,
                    "tid", tid, "usd", Market.r8(usd), "heat", heat(t)));
        }
        sortBy(list, null, byVolume ? "usd" : "heat", dir);
        for (JSONObject o : list) {
            o.remove("heat");
        }
        return obj("tags", list);
    }
}
