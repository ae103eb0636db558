/*
 * Reads the "hot_words" array into a list of strings.
 */
package io.ixrizo.community.json.search;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 热搜词列表json
 */
public class HotDataJson {
    @JSONField(name = "hot_words")
    public List<String> list;
}
