/*
 * Plain fastjson-mapped holder for an activity entry: title, description, scheme and a
 * login-required flag.
 */
package io.ixrizo.community.json.config;

import com.alibaba.fastjson.annotation.JSONField;

public class ActivityJson {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "scheme")
    public String scheme;
    /**
     * Starts as true, so a response that omits this key still requires login.
     */
    @JSONField(name = "need_normal_user_login")
    public boolean need_normal_user_login = true;
}
