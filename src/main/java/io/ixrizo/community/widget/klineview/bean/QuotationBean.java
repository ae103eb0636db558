package io.ixrizo.community.widget.klineview.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One bar of the K-line charts: start time (ms), open/close/high/low, volume and amount, the
 * previous bar's close (for the change), and the indicator values the server sends with the bar.
 */
public class QuotationBean {
    private long time;
    private double open;
    private double close;
    private double high;
    private double low;
    private double volume;
    private double amount;
    /** Close of the bar before; 0 when there is none. */
    private double lastClose;

    public double inflow;
    public double outflow;
    public double ma5;
    public double ma10;
    public double ma30;
    public double ma60;
    public double boll_up;
    public double boll_mb;
    public double boll_dn;
    public double macd_diff;
    public double macd_dea;
    public double macd_bar;
    public double kdj_k;
    public double kdj_d;
    public double kdj_j;
    public double rsi;

    public void setTime(long time) {
        this.time = time;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    /**
     * Close minus the previous close; Integer.MAX_VALUE when there is no previous close (the
     * callers show "- -" then).
     */
    public double getChangeAmount() {
        if (lastClose <= 0) {
            return Integer.MAX_VALUE;
        }
        return close - lastClose;
    }

    /**
     * Change against the previous close in percent (1.5 means +1.5%); 0 without a previous close.
     */
    public double getChangeRatio() {
        if (lastClose <= 0) {
            return 0;
        }
        return (close - lastClose) / lastClose * 100;
    }

    /**
     * The bar time as text for a chart time unit: 0 "MM-dd HH:mm" (minute and hour bars),
     * 1 "HH:mm" (one-minute / time-share bars), 2 "yyyy-MM-dd" (day bars and longer).
     */
    public String getTimeS(int timeUnit) {
        String pattern;
        switch (timeUnit) {
            case 1:
                pattern = "HH:mm";
                break;
            case 2:
                pattern = "yyyy-MM-dd";
                break;
            default:
                pattern = "MM-dd HH:mm";
                break;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
