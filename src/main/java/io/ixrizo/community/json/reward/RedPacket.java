/*
 * Holds a pvt amount string and its desc text from JSON.
 */
package io.ixrizo.community.json.reward;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 首页任务弹窗配置
 */

public class RedPacket {

    @JSONField(name = "pvt")
    public String pvt;
    @JSONField(name = "desc")
    public String desc;
}
