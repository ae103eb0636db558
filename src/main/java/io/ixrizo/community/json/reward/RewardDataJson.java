/*
 * Groups the red_bag and bonus_toast objects, each left null when its key is absent.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 任务列表
 */

public class RewardDataJson {

    @JSONField(name = "red_bag")
    public RedPacket red_bag;
    @JSONField(name = "bonus_toast")
    public Bonus bonus_toast;
}
