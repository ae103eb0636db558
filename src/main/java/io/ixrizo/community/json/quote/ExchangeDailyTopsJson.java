/*
 * The fields carry no JSONField annotations, so fastjson binds them by field name.
 */
package io.ixrizo.community.json.quote;

/**
 * 每日热门币种
 */
public class ExchangeDailyTopsJson {

    public float cny;
    public String cover;
    public String name;
    public String tid;
    public float usd;
}
