/*
 * One page of FundFlowJson entries, with the paging fields cursor and has_more and a USD-to-CNY
 * rate, all filled by fastjson; it is not parcelable.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 币种的各大交易所资金流入流出情况
 */

public class CoinGlobalFlow {

    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "flows")
    public List<FundFlowJson> flows;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "usd_cny_rate")
    public float usd_cny_rate;
}
