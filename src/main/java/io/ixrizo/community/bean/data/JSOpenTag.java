/*
 * Holds a tid string and a closeCurrent flag, read from the JSON keys "tid" and "closeCurrent".
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenTag implements JSData {

    @JSONField(name = "tid")
    public String tid;
    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;
}
