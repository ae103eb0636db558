/*
 * Holds two string ids, xch_pair_id and tid, and a closeCurrent flag. Fastjson binds each to the
 * identically named JSON key.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenQuote implements JSData {

    @JSONField(name = "xch_pair_id")
    public String xch_pair_id;
    @JSONField(name = "tid")
    public String tid;
    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;

}
