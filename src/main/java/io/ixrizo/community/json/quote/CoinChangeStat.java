/*
 * Outer holder that fastjson fills from the JSON object under coin_change_stats.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 个币24小时涨跌情况
 */

public class CoinChangeStat {
    @JSONField(name = "coin_change_stats")
    public CoinChangeStatJson change_stats;
}
