/*
 * Wraps the object found under the "portfolio" key.
 */
package io.ixrizo.community.json.quote;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 自选栏数据
 */

public class QuotePortfolioDataJson {

    @JSONField(name = "portfolio")
    public QuotePortfolioJson portfolio;

}
