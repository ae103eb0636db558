/*
 * Holds only a closeCurrent boolean from JSON, which defaults to false.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSopenCertification implements JSData {

    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;

}
