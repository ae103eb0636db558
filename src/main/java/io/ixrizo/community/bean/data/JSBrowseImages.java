/*
 * Fastjson data holder: an "imgs" list of ImageJson objects and an integer "index", each bound to
 * its JSON key.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.ImageJson;

import java.util.List;

public class JSBrowseImages implements JSData {
    @JSONField(name = "imgs")
    public List<ImageJson> imgs;
    @JSONField(name = "index")
    public int index;
}
