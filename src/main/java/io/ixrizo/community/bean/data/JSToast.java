/*
 * Holds the single string from JSON key "text"; it is null if absent.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSToast implements JSData {

    @JSONField(name = "text")
    public String text;

}
