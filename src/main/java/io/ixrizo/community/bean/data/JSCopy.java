/*
 * Holds one string, read from JSON key "text" into the field named code.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSCopy implements JSData {

    @JSONField(name = "text")
    public String code;

}
