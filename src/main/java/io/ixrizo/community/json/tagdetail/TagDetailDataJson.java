/*
 * fastjson wrapper whose tag key holds the TagDetailJson detail object.
 */
package io.ixrizo.community.json.tagdetail;

import com.alibaba.fastjson.annotation.JSONField;

public class TagDetailDataJson {

    @JSONField(name = "tag")
    public TagDetailJson tag;

}
