/*
 * Holds a word string and a closeCurrent flag, both parsed from JSON keys of the same names.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

public class JSOpenSearch implements JSData {
    @JSONField(name = "word")
    public String word;
    @JSONField(name = "closeCurrent")
    public boolean closeCurrent;
}
