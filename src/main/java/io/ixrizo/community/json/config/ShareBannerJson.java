package io.ixrizo.community.json.config;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Holds the title, description and banner for a share card; ConfigJson uses it for flash, tag and
 * comment sharing.
 */
public class ShareBannerJson {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "banner")
    public String banner;
}
