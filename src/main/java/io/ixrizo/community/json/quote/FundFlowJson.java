/*
 * One coin's entry in a fund-flow list with its rank, rate and net USD inflow, filled by fastjson
 * and not parcelable.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 单个币种的资金流入流出情况
 */
public class FundFlowJson {

    @JSONField(name = "ch_name")
    public String ch_name;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "increase_rate")
    public float increase_rate;
    @JSONField(name = "pure_inflow_usd")
    public float pure_inflow_usd;
    @JSONField(name = "rank")
    public int rank;
    @JSONField(name = "symbol")
    public String symbol;
    /**
     * Bound to the JSON key coin_tid, not tid, unlike PairJson and QuoteJson, whose tid fields use
     * the key tid.
     */
    @JSONField(name = "coin_tid")
    public String tid;
}
