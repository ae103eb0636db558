/*
 * Holds the string values of JSON keys "code" and "url"; absent keys stay null.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSInvite implements JSData {

    @JSONField(name = "code")
    public String code;
    @JSONField(name = "url")
    public String url;

}
