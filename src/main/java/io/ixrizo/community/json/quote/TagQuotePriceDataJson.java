/*
 * Maps each string key to a list of raw price tick strings, read from "tags_price_ticks".
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;

/**
 * 标签价格数据
 */

public class TagQuotePriceDataJson {


    @JSONField(name = "tags_price_ticks")
    public HashMap<String, List<String>> tags_price_ticks;

}
