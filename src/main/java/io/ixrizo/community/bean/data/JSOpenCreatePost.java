/*
 * Holds an integer mode and a closeCurrent flag from JSON; omitted keys give 0 and false.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenCreatePost implements JSData {
    @JSONField(name = "mode")
    public int mode;
    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;
}
