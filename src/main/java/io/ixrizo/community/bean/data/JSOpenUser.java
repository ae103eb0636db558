/*
 * Holds a uid string and a closeCurrent flag from JSON; omitted keys yield null and false.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenUser implements JSData {

    @JSONField(name = "uid")
    public String uid;

    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;
}
