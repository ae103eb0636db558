/*
 * Retrofit declarations for quotation data: one call looks up an exchange pair and the other
 * fetches klines. Each POSTs a JSONObject body and emits the parsed reply.
 */
package io.ixrizo.community.api.kline;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.kline.KlineBean;
import io.ixrizo.community.json.kline.KlineListBean;
import io.ixrizo.community.json.kline.XchPair;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface KlineService {

    @POST("/api/quotation/get_xch_pair")
    Observable<XchPair> getXchPair(@Body JSONObject jsObject);

    @POST("/api/quotation/klines")
    Observable<KlineListBean<KlineBean>> quotationKlines(@Body JSONObject jsObject);
}
