/*
 * Minimal JSData with one closeCurrent boolean read from JSON; it defaults to false.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenBase implements JSData {

    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;

}
