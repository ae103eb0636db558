/*
 * Same shape as JSToast: one string read from JSON key "text".
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSUpdate implements JSData {

    @JSONField(name = "text")
    public String text;

}
