/*
 * Holds wallet amounts kept as strings, plus one page of RewardWalletJson change records. cursor
 * and has_more fetch later pages.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 粉球列表
 */

public class RewardWalletDataJson {

    /**
     * Amounts stay strings, so any arithmetic must parse them first.
     */
    @JSONField(name = "pvt_num")
    public String pvt_num;
    @JSONField(name = "total_rewards_pvt")
    public String total_rewards_pvt;
    @JSONField(name = "received_pvt")
    public String received_pvt;
    @JSONField(name = "wait_pvt")
    public String wait_pvt;
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;

    @JSONField(name = "list")
    public List<RewardWalletJson> list;

}
