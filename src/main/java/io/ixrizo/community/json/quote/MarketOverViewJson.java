/*
 * Market summary with BTC and ETH prices, total market cap and total 24-hour turnover, filled by
 * fastjson and not parcelable.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 市场概览
 */

public class MarketOverViewJson {

    @JSONField(name = "btc_price")
    public float btc_price;
    @JSONField(name = "eth_price")
    public float eth_price;
    @JSONField(name = "totalmktcap")
    public  float totalmktcap;
    @JSONField(name = "totalvolume24hto")
    public float totalvolume24hto;
}
