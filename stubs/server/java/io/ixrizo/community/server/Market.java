package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The market of the stand-in server, computed from the seed's "market" entry: coins with a USD
 * price series (the seed's points, [days before start, USD], log-linear in between, times a fixed
 * ripple per coin so that bars move within the day), a 24h traded volume spread over the day, and
 * the exchanges' pairs (a premium per exchange, a share of the coin's volume). From these: prices
 * at any time, 24h stats, price ticks, K-line bars with their indicators, money flows split into
 * big, middle and small deals, and the large deals. Times are epoch seconds; prices in USD unless
 * a price symbol is given (CNY, USD or a coin symbol).
 */
public final class Market {

    /** Ripple of the price: {amplitude, period in seconds}. */
    private static final double[][] RIPPLE = {{0.025, 803520}, {0.012, 146880}, {0.006, 18360},
            {0.003, 2820}, {0.0015, 420}, {0.0008, 130}};
    static final ZoneOffset CHINA = ZoneOffset.ofHours(8);
    static final int MAX_BARS = 1000;

    /** A priced thing with a traded volume: a coin (all its trade) or a pair (its exchange's part). */
    interface Series {
        /** The USD price of the (from) coin at t; NaN before the series starts. */
        double usd(long t);

        /** Traded USD per second at t. */
        double flow(long t);

        long start();

        Coin coin();
    }

    public static final class Coin implements Series {
        public String tid;
        public String symbol;
        public double supply;
        public double volumeUsd;
        public double vol;
        public double phase;
        /** Withdraw rules: min, fee, precision, addr (pattern), tips. */
        public JSONObject withdraw;
        long[] times;
        double[] logs;

        @Override
        public double usd(long t) {
            if (t < times[0]) {
                return Double.NaN;
            }
            int n = times.length;
            double base = logs[n - 1];
            for (int i = 1; i < n; i++) {
                if (t < times[i]) {
                    double f = (double) (t - times[i - 1]) / (times[i] - times[i - 1]);
                    base = logs[i - 1] + f * (logs[i] - logs[i - 1]);
                    break;
                }
            }
            double x = t + phase * 1e7;
            double w = 0;
            for (double[] r : RIPPLE) {
                w += r[0] * Math.sin(2 * Math.PI * x / r[1]);
            }
            return Math.exp(base) * (1 + vol * w);
        }

        @Override
        public double flow(long t) {
            double x = t + phase * 1e7;
            return volumeUsd / 86400 * (1 + 0.5 * Math.sin(2 * Math.PI * x / 86400) + 0.3 * Math.sin(2 * Math.PI * x / 7013));
        }

        @Override
        public long start() {
            return times[0];
        }

        @Override
        public Coin coin() {
            return this;
        }

        /** The part of the flow at t in big and in middle deals (the rest is small). */
        double big(long t) {
            return 0.25 + 0.1 * Math.sin(2 * Math.PI * (t + phase * 1e7) / 5400);
        }

        double middle(long t) {
            return 0.35 + 0.05 * Math.sin(2 * Math.PI * (t + phase * 1e7) / 3100);
        }
    }

    public static final class Pair implements Series {
        public String id;
        public String exchangeTid;
        public Coin from;
        public Coin to;
        public double premium;
        public double share;

        /** The pair's price in the to coin. */
        public double price(long t) {
            return usd(t) / to.usd(t);
        }

        @Override
        public double usd(long t) {
            return from.usd(t) * (1 + premium);
        }

        @Override
        public double flow(long t) {
            return from.flow(t) * share;
        }

        @Override
        public long start() {
            return Math.max(from.start(), to.start());
        }

        @Override
        public Coin coin() {
            return from;
        }
    }

    /** Price, 24h open, high, low and traded USD of a series. */
    static final class Day {
        double price;
        double open;
        double high;
        double low;
        double volume;
    }

    final double usdCny;
    final Map<String, Coin> coins = new LinkedHashMap<>();
    final Map<String, Coin> bySymbol = new LinkedHashMap<>();
    final Map<String, Pair> pairs = new LinkedHashMap<>();
    /** Exchange tids with pairs, in seed order. */
    final List<String> exchanges = new ArrayList<>();

    Market(JSONObject seed, long now) {
        usdCny = seed.getDoubleValue("usd_cny_rate");
        JSONArray seedCoins = seed.getJSONArray("coins");
        for (int i = 0; i < seedCoins.size(); i++) {
            JSONObject s = seedCoins.getJSONObject(i);
            Coin c = new Coin();
            c.tid = s.getString("tid");
            c.symbol = s.getString("symbol");
            c.supply = s.getDoubleValue("supply");
            c.volumeUsd = s.getDoubleValue("volume_usd");
            c.vol = s.getDoubleValue("vol");
            c.phase = s.getDoubleValue("phase");
            c.withdraw = s.getJSONObject("withdraw");
            JSONArray points = s.getJSONArray("points");
            double[][] pts = new double[points.size()][];
            for (int j = 0; j < pts.length; j++) {
                JSONArray pt = points.getJSONArray(j);
                pts[j] = new double[]{pt.getDoubleValue(0), pt.getDoubleValue(1)};
            }
            Arrays.sort(pts, (a, b) -> Double.compare(b[0], a[0]));
            c.times = new long[pts.length];
            c.logs = new double[pts.length];
            for (int j = 0; j < pts.length; j++) {
                c.times[j] = now - (long) (pts[j][0] * 86400);
                c.logs[j] = Math.log(pts[j][1]);
            }
            coins.put(c.tid, c);
            bySymbol.put(c.symbol, c);
        }
        Map<String, Double> premiums = new LinkedHashMap<>();
        for (Object o : seed.getJSONArray("exchanges")) {
            JSONObject e = (JSONObject) o;
            premiums.put(e.getString("tid"), e.getDoubleValue("premium"));
            exchanges.add(e.getString("tid"));
        }
        for (Object o : seed.getJSONArray("pairs")) {
            JSONObject s = (JSONObject) o;
            Pair p = new Pair();
            p.id = s.getString("id");
            p.exchangeTid = s.getString("exchange");
            p.from = bySymbol.get(s.getString("from"));
            p.to = bySymbol.get(s.getString("to"));
            p.premium = premiums.getOrDefault(p.exchangeTid, 0.0);
            p.share = s.getDoubleValue("share");
            pairs.put(p.id, p);
        }
    }

    // ---- prices

    /** The price symbol the app sends, as used here: USD, CNY or a coin symbol; CNY by default. */
    String symbol(String s) {
        if (s == null || s.trim().isEmpty()) {
            return "CNY";
        }
        String u = s.trim().toUpperCase();
        return "USD".equals(u) || bySymbol.containsKey(u) ? u : "CNY";
    }

    /** Units of the price symbol per USD at t. */
    double rate(String sym, long t) {
        if ("USD".equals(sym)) {
            return 1;
        }
        Coin c = bySymbol.get(sym);
        return c != null ? 1 / c.usd(t) : usdCny;
    }

    /** MoneyJson of a USD amount. */
    JSONObject money(double usd, long t) {
        return Group.obj("CNY", r8(usd * usdCny), "USD", r8(usd), "BTC", r8(usd * rate("BTC", t)));
    }

    Day day(Series s, long now) {
        Day d = new Day();
        long from = Math.max(now - 86400, s.start());
        d.price = s.usd(now);
        d.open = s.usd(from);
        d.high = d.price;
        d.low = d.price;
        for (long t = from; t < now; t += 300) {
            double p = s.usd(t);
            d.high = Math.max(d.high, p);
            d.low = Math.min(d.low, p);
        }
        for (long t = from; t < now; t += 600) {
            long e = Math.min(t + 600, now);
            d.volume += s.flow((t + e) / 2) * (e - t);
        }
        return d;
    }

    double changePct(Series s, long now) {
        Day d = day(s, now);
        return (d.price / d.open - 1) * 100;
    }

    /** 1 for the biggest market cap. */
    int rank(Coin c, long now) {
        int rank = 1;
        double cap = c.supply * c.usd(now);
        for (Coin o : coins.values()) {
            if (o != c && o.supply * o.usd(now) > cap) {
                rank++;
            }
        }
        return rank;
    }

    /** QuoteJson of a coin or of a pair (then the coin's price on its exchange), in the price symbol. */
    JSONObject quote(Series s, String sym, long now) {
        Coin c = s.coin();
        Day d = day(s, now);
        double r = rate(sym, now);
        double cap = c.supply * c.usd(now);
        return Group.obj("tid", c.tid, "fromsymbol", c.symbol, "price", r8(d.price * r), "lastupdate", now,
                "change24hour", r8((d.price - d.open) * r), "changepct24hour", r8((d.price / d.open - 1) * 100),
                "turnoverpct24hour", r8(d.volume / cap * 100), "mktcap", r8(cap * r),
                "totalvolume24h", r8(d.volume / d.price), "totalvolume24hto", r8(d.volume * r),
                "volume24hour", r8(d.volume / d.price), "prices", money(d.price, now),
                "volume24hourtos", money(d.volume, now), "rank", rank(c, now),
                "high24hour", r8(d.high * r), "low24hour", r8(d.low * r), "volume24hourto", r8(d.volume * r));
    }

    /** PriceTickJson: about 120 "[time, price]" ticks over duration up to to_ts (0 = now). */
    JSONObject ticks(Coin c, long to, long duration, String sym) {
        long now = Store.now();
        if (to <= 0 || to > now) {
            to = now;
        }
        if (duration <= 0) {
            duration = 86400;
        }
        long from = Math.max(to - duration, c.start());
        long step = Math.max(60, duration / 120);
        JSONArray list = new JSONArray();
        if (from < to) {
            for (long t = from; t < to; t += step) {
                list.add("[" + t + "," + r8(c.usd(t) * rate(sym, t)) + "]");
            }
            list.add("[" + to + "," + r8(c.usd(to) * rate(sym, to)) + "]");
        }
        return Group.obj("price_ticks", list, "tick_interval", step, "from_ts", from, "to_ts", to);
    }

    // ---- K-lines

    /**
     * The pair's bars of the interval whose start lies in [from, to), oldest first, at most
     * {@link #MAX_BARS} (the latest ones); the current bar closes at the current price. The
     * indicators are computed with up to 100 bars before the first as warm-up.
     */
    JSONArray klines(Pair p, long interval, long from, long to) {
        long now = Store.now();
        if (to <= 0 || to > now) {
            to = now + 1;
        }
        long first = Math.floorDiv(from + interval - 1, interval) * interval;
        if ((to - first) / interval > MAX_BARS) {
            first = Math.floorDiv(to - MAX_BARS * interval + interval - 1, interval) * interval;
        }
        long seriesStart = Math.floorDiv(p.start() + interval - 1, interval) * interval;
        long warm = Math.max(first - 100 * interval, seriesStart);
        List<double[]> bars = new ArrayList<>();
        for (long s = warm; s < to; s += interval) {
            bars.add(bar(p, s, Math.min(s + interval, now), interval));
        }
        double[][] ind = indicators(bars);
        JSONArray out = new JSONArray();
        for (int i = 0; i < bars.size(); i++) {
            double[] b = bars.get(i);
            if (b[0] < first) {
                continue;
            }
            double[] x = ind[i];
            out.add(Group.obj("time", (long) b[0], "open", r8(b[1]), "close", r8(b[2]), "high", r8(b[3]), "low", r8(b[4]),
                    "volumefrom", r8(b[5]), "volumeto", r8(b[6]), "inflow", r8(b[7]), "outflow", r8(b[8]),
                    "boll_up", r8(x[0]), "boll_mb", r8(x[1]), "boll_dn", r8(x[2]),
                    "ma5", r8(x[3]), "ma10", r8(x[4]), "ma30", r8(x[5]), "ma60", r8(x[6]),
                    "macd_diff", r8(x[7]), "macd_dea", r8(x[8]), "macd_bar", r8(x[9]),
                    "kdj_k", r8(x[10]), "kdj_d", r8(x[11]), "kdj_j", r8(x[12]), "rsi", r8(x[13])));
        }
        return out;
    }

    /** {start, open, close, high, low, volumefrom, volumeto, inflow, outflow}, sampled 60 times a bar. */
    private static double[] bar(Pair p, long s, long e, long interval) {
        long step = Math.max(10, interval / 60);
        double open = p.price(s);
        double high = open;
        double low = open;
        double prev = open;
        double vFrom = 0;
        double vTo = 0;
        double in = 0;
        double out = 0;
        long prevT = s;
        while (prevT < e) {
            long t = Math.min(prevT + step, e);
            double q = p.price(t);
            high = Math.max(high, q);
            low = Math.min(low, q);
            double usd = p.flow((prevT + t) / 2) * (t - prevT);
            double quoteUnits = usd / p.to.usd(t);
            vFrom += usd / p.usd(t);
            vTo += quoteUnits;
            if (q >= prev) {
                in += quoteUnits;
            } else {
                out += quoteUnits;
            }
            prev = q;
            prevT = t;
        }
        return new double[]{s, open, prev, high, low, vFrom, vTo, in, out};
    }

    /**
     * Per bar: BOLL(20, 2) up, mid, down; MA 5, 10, 30, 60 (of the bars there are when fewer);
     * MACD(12, 26, 9) diff, dea, bar = 2 (diff - dea); KDJ(9, 3, 3) from K = D = 50; RSI(14) with
     * Wilder's smoothing (50 while flat).
     */
    static double[][] indicators(List<double[]> bars) {
        int n = bars.size();
        double[] c = new double[n];
        for (int i = 0; i < n; i++) {
            c[i] = bars.get(i)[2];
        }
        double[][] out = new double[n][];
        double ema12 = 0;
        double ema26 = 0;
        double dea = 0;
        double k = 50;
        double d = 50;
        double gain = 0;
        double loss = 0;
        for (int i = 0; i < n; i++) {
            double mb = ma(c, i, 20);
            double sd = 0;
            int from = Math.max(0, i - 19);
            for (int j = from; j <= i; j++) {
                sd += (c[j] - mb) * (c[j] - mb);
            }
            sd = Math.sqrt(sd / (i - from + 1));
            if (i == 0) {
                ema12 = c[0];
                ema26 = c[0];
            } else {
                ema12 = (ema12 * 11 + c[i] * 2) / 13;
                ema26 = (ema26 * 25 + c[i] * 2) / 27;
            }
            double diff = ema12 - ema26;
            dea = i == 0 ? 0 : (dea * 8 + diff * 2) / 10;
            double hi = Double.NEGATIVE_INFINITY;
            double lo = Double.POSITIVE_INFINITY;
            for (int j = Math.max(0, i - 8); j <= i; j++) {
                hi = Math.max(hi, bars.get(j)[3]);
                lo = Math.min(lo, bars.get(j)[4]);
            }
            double rsv = hi > lo ? (c[i] - lo) / (hi - lo) * 100 : 50;
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            if (i > 0) {
                double ch = c[i] - c[i - 1];
                gain = (gain * 13 + Math.max(ch, 0)) / 14;
                loss = (loss * 13 + Math.max(-ch, 0)) / 14;
            }
            double rsi = gain + loss > 0 ? 100 * gain / (gain + loss) : 50;
            out[i] = new double[]{mb + 2 * sd, mb, mb - 2 * sd, ma(c, i, 5), ma(c, i, 10), ma(c, i, 30), ma(c, i, 60),
                    diff, dea, 2 * (diff - dea), k, d, 3 * k - 2 * d, rsi};
        }
        return out;
    }

    private static double ma(double[] c, int i, int n) {
        int from = Math.max(0, i - n + 1);
        double sum = 0;
        for (int j = from; j <= i; j++) {
            sum += c[j];
        }
        return sum / (i - from + 1);
    }

    // ---- money flows

    /**
     * Traded USD in [from, to) sampled every step, by direction (a step whose price rose is
     * inflow) and deal size: {big in, middle in, small in, big out, middle out, small out}.
     */
    static double[] split(Series s, long from, long to, long step) {
        double[] f = new double[6];
        from = Math.max(from, s.start());
        if (from >= to) {
            return f;
        }
        Coin c = s.coin();
        double prev = s.usd(from);
        for (long t = from; t < to; t += step) {
            long e = Math.min(t + step, to);
            double q = s.usd(e);
            double v = s.flow((t + e) / 2) * (e - t);
            double b = c.big(t);
            double m = c.middle(t);
            int o = q >= prev ? 0 : 3;
            f[o] += v * b;
            f[o + 1] += v * m;
            f[o + 2] += v * (1 - b - m);
            prev = q;
        }
        return f;
    }

    static double in(double[] f) {
        return f[0] + f[1] + f[2];
    }

    static double out(double[] f) {
        return f[3] + f[4] + f[5];
    }

    /** FundFlowsJson of the last 24h (USD; percentages of all traded). */
    JSONObject flows(Series s, long now) {
        double[] f = split(s, now - 86400, now, 300);
        double total = Math.max(in(f) + out(f), 1e-12);
        return Group.obj("big_inflow", r8(f[0]), "middle_inflow", r8(f[1]), "small_inflow", r8(f[2]),
                "big_outflow", r8(f[3]), "middle_outflow", r8(f[4]), "small_outflow", r8(f[5]),
                "net_inflow", r8(in(f) - out(f)),
                "big_inflow_percentage", r8(f[0] / total * 100), "middle_inflow_percentage", r8(f[1] / total * 100),
                "small_inflow_percentage", r8(f[2] / total * 100), "big_outflow_percentage", r8(f[3] / total * 100),
                "middle_outflow_percentage", r8(f[4] / total * 100), "small_outflow_percentage", r8(f[5] / total * 100),
                "usd_cny_rate", usdCny);
    }

    static long dayStart(long t) {
        return Instant.ofEpochSecond(t).atOffset(CHINA).toLocalDate().atStartOfDay(CHINA).toEpochSecond();
    }

    /** FundFlowsHistoryJson of [from, to) counted as dayCount days. */
    JSONObject flowRow(Series s, long from, long to, int dayCount) {
        from = Math.max(from, s.start());
        double[] f = split(s, from, to, 600);
        double pure = in(f) - out(f);
        return Group.obj("outflow_usd", r8(out(f)), "inflow_usd", r8(in(f)), "pure_inflow_usd", r8(pure),
                "avg_usd", r8(pure / dayCount), "time", from, "increase_rate", r8((s.usd(to) / s.usd(from) - 1) * 100),
                "day_count", dayCount);
    }

    /** FundFlowsHistoryDataJson: day rows newest first from the day before the cursor, and the 3/5/10/20-day sums. */
    JSONObject history(Series s, String cursor, int size, long now) {
        long today = dayStart(now);
        long day = today;
        if (cursor != null && cursor.matches("-?[0-9]+")) {
            day = dayStart(Long.parseLong(cursor)) - 86400;
        }
        JSONArray days = new JSONArray();
        for (; days.size() < size && day + 86400 > s.start(); day -= 86400) {
            days.add(flowRow(s, day, Math.min(day + 86400, now), 1));
        }
        JSONArray sums = new JSONArray();
        for (int n : new int[]{3, 5, 10, 20}) {
            sums.add(flowRow(s, today - (n - 1) * 86400L, now, n));
        }
        String next = days.isEmpty() ? (cursor == null ? "" : cursor)
                : String.valueOf(dayStart(days.getJSONObject(days.size() - 1).getLongValue("time")));
        return Group.obj("days", days, "sums", sums, "usd_cny_rate", usdCny, "cursor", next,
                "has_more", day + 86400 > s.start());
    }

    /** FundinutesDistributionDataJson: in and out flow per 15 minutes over the last 24h, oldest first. */
    JSONObject minutes(Series s, long now) {
        JSONArray list = new JSONArray();
        for (long w = Math.floorDiv(now - 86400, 900) * 900 + 900; w < now; w += 900) {
            if (w < s.start()) {
                continue;
            }
            double[] f = split(s, w, Math.min(w + 900, now), 60);
            list.add(Group.obj("inflow", r8(in(f)), "outflow", r8(out(f)), "time", w));
        }
        return Group.obj("minutes_15", list, "usd_cny_rate", usdCny);
    }

    /**
     * FundHugeDealsDataJson: per 15 minutes whose big deals were above the day's average, one
     * deal of their sum (type 1 buy when the price rose in them, -1 sell), newest first, before
     * the cursor (a deal time), over the last 7 days.
     */
    JSONObject hugeDeals(Series s, String cursor, int size, long now) {
        long before = now;
        if (cursor != null && cursor.matches("-?[0-9]+")) {
            before = Long.parseLong(cursor);
        }
        double avg = day(s, now).volume / 96 * 0.25;
        Coin btc = bySymbol.get("BTC");
        JSONArray deals = new JSONArray();
        boolean more = false;
        long limit = Math.max(now - 7 * 86400, s.start());
        for (long w = Math.floorDiv(before, 900) * 900 - 900; w >= limit; w -= 900) {
            if (w + 900 >= before) {
                continue;
            }
            double[] f = split(s, w, w + 900, 60);
            double big = f[0] + f[3];
            if (big < avg) {
                continue;
            }
            if (deals.size() == size) {
                more = true;
                break;
            }
            long e = w + 900;
            deals.add(Group.obj("type", s.usd(e) >= s.usd(w) ? 1 : -1, "usd_price", r8(s.usd(e)), "usd_count", r8(big),
                    "btc_count", r8(big / btc.usd(e)), "time", e));
        }
        String next = deals.isEmpty() ? "" : String.valueOf(deals.getJSONObject(deals.size() - 1).getLongValue("time"));
        return Group.obj("deals", deals, "usd_cny_rate", usdCny, "cursor", next, "has_more", more);
    }

    /** A number rounded to 8 significant digits (0 for NaN). */
    static double r8(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return 0;
        }
        return new BigDecimal(x).round(new MathContext(8)).doubleValue();
    }
}
