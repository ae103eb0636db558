/*
 * Holds two strings, url and external, plus two booleans, need_user_info and closeCurrent. Each is
 * bound to its same-named JSON key; a missing key gives null or false.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenWindow implements JSData {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "external")
    public String external;
    @JSONField(name = "need_user_info")
    public boolean need_user_info;
    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;
}
