/*
 * Holds the list of tag quotes read from the "tags" key.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 标签数据
 */

public class TagQuoteDataJson {

    @JSONField(name = "tags")
    public List<TagQuoteJson> tags;
}
