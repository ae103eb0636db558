package io.ixrizo.community.json.kline;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One K-line bar of /api/quotation/klines (inside KlineListBean's "klines"): time in seconds, prices,
 * volumes, money flow and the indicator values the server computes for the bar.
 */
public class KlineBean {

    /** bar start, unix seconds */
    @JSONField(name = "time")
    public long time;

    /** opening price */
    @JSONField(name = "open")
    public double open;

    /** closing price */
    @JSONField(name = "close")
    public double close;

    /** highest price */
    @JSONField(name = "high")
    public double high;

    /** lowest price */
    @JSONField(name = "low")
    public double low;

    /** traded volume in the base coin */
    @JSONField(name = "volumefrom")
    public double volumefrom;

    /** traded amount in the quote currency */
    @JSONField(name = "volumeto")
    public double volumeto;

    /** money flowing in */
    @JSONField(name = "inflow")
    public double inflow;

    /** money flowing out */
    @JSONField(name = "outflow")
    public double outflow;

    /** Bollinger upper band */
    @JSONField(name = "boll_up")
    public double boll_up;

    /** Bollinger middle band */
    @JSONField(name = "boll_mb")
    public double boll_mb;

    /** Bollinger lower band */
    @JSONField(name = "boll_dn")
    public double boll_dn;

    /** 5-bar moving average */
    @JSONField(name = "ma5")
    public double ma5;

    /** 10-bar moving average */
    @JSONField(name = "ma10")
    public double ma10;

    /** 30-bar moving average */
    @JSONField(name = "ma30")
    public double ma30;

    /** 60-bar moving average */
    @JSONField(name = "ma60")
    public double ma60;

    /** MACD DIF line */
    @JSONField(name = "macd_diff")
    public double macd_diff;

    /** MACD DEA line */
    @JSONField(name = "macd_dea")
    public double macd_dea;

    /** MACD histogram */
    @JSONField(name = "macd_bar")
    public double macd_bar;

    /** KDJ K */
    @JSONField(name = "kdj_k")
    public double kdj_k;

    /** KDJ D */
    @JSONField(name = "kdj_d")
    public double kdj_d;

    /** KDJ J */
    @JSONField(name = "kdj_j")
    public double kdj_j;

    /** RSI */
    @JSONField(name = "rsi")
    public double rsi;

    public long getTime() {
        return time;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getVolumefrom() {
        return volumefrom;
    }

    public double getVolumeto() {
        return volumeto;
    }

    public double getInflow() {
        return inflow;
    }

    public double getOutflow() {
        return outflow;
    }

    public double getBoll_up() {
        return boll_up;
    }

    public double getBoll_mb() {
        return boll_mb;
    }

    public double getBoll_dn() {
        return boll_dn;
    }

    public double getMa5() {
        return ma5;
    }

    public double getMa10() {
        return ma10;
    }

    public double getMa30() {
        return ma30;
    }
}
