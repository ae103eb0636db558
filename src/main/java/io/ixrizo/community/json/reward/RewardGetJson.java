/*
 * Describes one reward entry: a title, remaining and received counts, the prize and pending
 * amounts as strings, and ct as a long.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 获取奖励数据
 */

public class RewardGetJson {

    @JSONField(name = "title")
    public String title;
    @JSONField(name = "remain_receive_times")
    public int remain_receive_times;
    @JSONField(name = "received_times")
    public int received_times;
    @JSONField(name = "total_prize_pvt")
    public String total_prize_pvt;
    /**
     * The JSON key "wait_pvt" fills this field spelled waite_pvt.
     */
    @JSONField(name = "wait_pvt")
    public String waite_pvt;
    @JSONField(name = "ct")
    public long ct;

    /**
     * type and dataJson have no JSONField annotation and sit beside the parsed fields.
     */
    public int type;
    public RewardGetDataJson dataJson;
}
