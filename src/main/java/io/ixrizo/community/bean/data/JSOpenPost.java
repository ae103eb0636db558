/*
 * Holds the string ids pid and cid plus a closeCurrent flag, each read from the JSON key of the
 * same name.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenPost implements JSData {
    @JSONField(name = "pid")
    public String pid;
    @JSONField(name = "cid")
    public String cid;
    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;
}
