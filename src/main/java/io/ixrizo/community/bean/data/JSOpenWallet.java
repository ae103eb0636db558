/*
 * Holds only a closeCurrent flag from JSON, which is false if the key is absent.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenWallet implements JSData {

    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;

}
