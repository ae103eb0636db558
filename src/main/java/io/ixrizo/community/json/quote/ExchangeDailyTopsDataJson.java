/*
 * Holds the daily top coin entries; fastjson fills list from the JSON key tags, not from a key
 * named list.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 每日热门币种
 */
public class ExchangeDailyTopsDataJson {

    @JSONField(name = "tags")
    public List<ExchangeDailyTopsJson> list;

}
