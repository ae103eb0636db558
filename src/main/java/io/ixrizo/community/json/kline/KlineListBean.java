package io.ixrizo.community.json.kline;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Wraps the klines array as List<T>; parse it with a TypeReference so the elements become T.
 */
public class KlineListBean<T>{
    @JSONField(name = "klines")
    public List<T> list;

}
