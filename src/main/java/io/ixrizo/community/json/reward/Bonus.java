/*
 * Holds a single pvt amount string from the "pvt" key.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 首页奖励弹窗配置
 */

public class Bonus {

    @JSONField(name = "pvt")
    public String pvt;

}
