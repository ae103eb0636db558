/*
 * Wraps the single post that fastjson reads from the post key.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

public class PostDetailJson {

    @JSONField(name = "post")
    public PostJson post;


}
