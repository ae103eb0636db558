package io.ixrizo.community.json.link;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Holds one entry of the config's xpath list: host plus title, img and text strings, mapped
 * directly.
 */
public class LinkExpJson {
    @JSONField(name = "host")
    public String host;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "img")
    public String img;
    @JSONField(name = "text")
    public String text;
}
