/*
 * fastjson target for one feature entry: text, link, image and user fields, plus two int fields
 * that stay 0 when their keys are absent from the JSON.
 */
package io.ixrizo.community.json.tag.feature;

import com.alibaba.fastjson.annotation.JSONField;

public class FeatureJson {

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "scheme_url")
    public String scheme_url;

    @JSONField(name = "img_url")
    public String img_url;

    @JSONField(name = "avatar_url")
    public String avatar_url;

    @JSONField(name = "uid")
    public String uid;

    @JSONField(name = "user_name")
    public String user_name;

    @JSONField(name = "vtype")
    public int vtype;

    @JSONField(name = "version")
    public int version;

}
