/*
 * Fastjson holder for an integer type and six strings (raw_url, title, desc, code_url, image,
 * url), each bound to the same-named JSON key. A missing key leaves its field at the Java default,
 * 0 or null.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSGlobalShare implements JSData {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "raw_url")
    public String raw_url;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "code_url")
    public String code_url;
    @JSONField(name = "image")
    public String image;//  分享图片
    @JSONField(name = "url")
    public String url;

}
