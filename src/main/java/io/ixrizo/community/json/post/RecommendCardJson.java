/*
 * Wraps one PostJson that fastjson reads from the rec_card key.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

public class RecommendCardJson {

    @JSONField(name = "rec_card")
    public PostJson rec_card;

}
