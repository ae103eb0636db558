package io.ixrizo.community.json.config;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Update details from the config: ver, url, log and force_version, all kept as the raw strings
 * received.
 */
public class UpdateJson {
    @JSONField(name = "ver")
    public String ver;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "log")
    public String log;
    @JSONField(name = "force_version")
    public String force_version;
}
