/*
 * Holds one page of trading pairs from the "xch_pairs" key, with a cursor and a has_more flag for
 * paging.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 币种数据
 */

public class QuotePairDataJson {

    @JSONField(name = "xch_pairs")
    public List<QuotePairJson> xch_pairs;

    @JSONField(name = "cursor")
    public String cursor;

    @JSONField(name = "has_more")
    public boolean has_more;

}
