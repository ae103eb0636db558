/*
 * Pairs a uid with the trading pairs read from the "xch_pairs" key.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class QuotePortfolioJson {

    @JSONField(name = "uid")
    public String uid;
    @JSONField(name = "xch_pairs")
    public List<QuotePairJson> xch_pairs;

}
