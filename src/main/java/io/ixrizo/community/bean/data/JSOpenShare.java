/*
 * Holds four strings, url, title, desc and image, each from its same-named JSON key. Unlike
 * JSGlobalShare, it has no type or code_url.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenShare implements JSData {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "image")
    public String image;
}
