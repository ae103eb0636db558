/*
 * Describes a tag by its names, cover, tid and quote, and turns its raw price tick strings into
 * PriceJson points when first asked. price_ticks arrives as a list of strings, each holding a
 * small JSON array.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签详细数据
 */

public class TagQuoteJson {

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "ch_name")
    public String ch_name;
    @JSONField(name = "en_name")
    public String en_name;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "tid")
    public String tid;
    @JSONField(name = "quote")
    public QuoteJson quote;
    /**
     * Has no annotation, so fastjson matches it by the field name itself.
     */
    public  List<String> price_ticks;
    /**
     * Cache filled by getPriceList. Once set, later changes to price_ticks are not reflected.
     */
    private List<PriceJson> priceList;

    public int type;

    // Lazily parses each "[time, price]" tick into a PriceJson and caches the result
    public List<PriceJson> getPriceList() {
        if (priceList != null) {
            return priceList;
        }else {
            // Without ticks nothing is cached, so a later call after price_ticks is set will still
            // parse.
            if (price_ticks != null) {
                List<PriceJson> list = new ArrayList<>();
                for (int i = 0; i < price_ticks.size(); i++) {
                    String data = price_ticks.get(i);
                    // Index 0 is read as a long time and index 1 as a float price. For example,
                    // "[100, 2.5]" gives time 100 and price 2.5.
                    JSONArray array = JSONArray.parseArray(data);
                    PriceJson priceJson = new PriceJson();
                    priceJson.time = array.getLong(0);
                    priceJson.price = array.getFloat(1);
                    list.add(priceJson);
                }
                priceList = list;
                return list;
            }
        }
        return null;
    }


}
