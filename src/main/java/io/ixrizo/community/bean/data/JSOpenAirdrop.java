/*
 * Carries only a closeCurrent flag, which is false when the JSON omits it.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenAirdrop implements JSData {

    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;

}
