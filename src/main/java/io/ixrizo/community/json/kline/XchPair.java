package io.ixrizo.community.json.kline;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.quote.QuotePairJson;

/**
 * Single-field wrapper that unpacks the xch_pair object into a QuotePairJson.
 */
public class XchPair {
    @JSONField(name = "xch_pair")
    public QuotePairJson xch_pair;
}
