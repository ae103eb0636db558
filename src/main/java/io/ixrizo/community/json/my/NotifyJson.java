package io.ixrizo.community.json.my;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.ImageJson;

/**
 * Holds one notification: id, ct as a long, uid, ntype, scheme, text, an optional image, title and
 * status, each mapped by its annotation.
 */
public class NotifyJson {

    @JSONField(name = "nid")
    public String nid;
    @JSONField(name = "ct")
    public long ct;
    @JSONField(name = "uid")
    public String uid;
    @JSONField(name = "ntype")
    public int ntype;
    @JSONField(name = "scheme")
    public String scheme;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "image")
    public ImageJson image;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "status")
    public int status;

    /**
     * Has no JSONField mapping, unlike the fields above, and starts at 0.
     */
    public int type = 0;
}
