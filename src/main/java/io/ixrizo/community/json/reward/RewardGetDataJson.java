/*
 * Holds reward totals as strings together with one page of RewardGetJson entries. cursor and
 * has_more drive fetching the next page.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 获取奖励总数据
 */

public class RewardGetDataJson {

    @JSONField(name = "total_rewards_pvt")
    public String total_rewards_pvt;
    @JSONField(name = "received_pvt")
    public String received_pvt;
    @JSONField(name = "wait_pvt")
    public String wait_pvt;
    /**
     * The JSON key "rewards" fills this field named list.
     */
    @JSONField(name = "rewards")
    public List<RewardGetJson> list;
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;


}
