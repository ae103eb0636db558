/*
 * Describes one wallet change: its reason, the change and the resulting total as strings, and ct
 * as a long.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 粉球列表
 */

public class RewardWalletJson {

    @JSONField(name = "reason")
    public String reason;
    @JSONField(name = "change_pvt_num")
    public String change_pvt_num;
    @JSONField(name = "total_pvt_num")
    public String total_pvt_num;
    @JSONField(name = "ct")
    public long ct;
    /**
     * Unannotated, so fastjson binds them by field name if those keys appear.
     */
    public int type;
    public RewardWalletDataJson dataJson;
}
