/*
 * Wraps a list of PostOperateJson entries that fastjson reads from the list key.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostOperateData {
    @JSONField(name = "list")
    public List<PostOperateJson> list;

}
