package io.ixrizo.community.json.config;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Opening-ad settings: short and long image strings, a tap scheme, and start_ts and end_ts held as
 * ints.
 */
public class OpenAdJson {
    @JSONField(name = "img_short")
    public String img_short;
    @JSONField(name = "img_long")
    public String img_long;
    @JSONField(name = "scheme")
    public String scheme;
    @JSONField(name = "start_ts")
    public int start_ts;
    @JSONField(name = "end_ts")
    public int end_ts;
}
