/*
 * Holds a default id and name, which fastjson maps to the JSON keys defaultId and defaultName,
 * plus type codes for group and tag.
 */
package io.ixrizo.community.ui.follow;

import com.alibaba.fastjson.annotation.JSONField;

public class DefaultGroupJson{
    public final static String TYPE_GROUP = "1";
    public final static String TYPE_TAG = "2";

    @JSONField(name = "defaultId")
    public String defaultId;
    @JSONField(name = "defaultName")
    public String defaultName;

    public DefaultGroupJson(String defaultId, String defaultName) {
        this.defaultId = defaultId;
        this.defaultName = defaultName;
    }
}
