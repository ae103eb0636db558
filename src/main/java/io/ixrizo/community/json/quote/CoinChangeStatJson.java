/*
 * Holds counts of coins that went down, stayed flat or went up over 24 hours, bound by fastjson
 * through the matching keys.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 个币24小时涨跌情况
 */

public class CoinChangeStatJson {
    @JSONField(name = "down24hour")
    public int down24hour;
    @JSONField(name = "flat24hour")
    public int flat24hour;
    @JSONField(name = "up24hour")
    public int up24hour;
}
