/*
 * Packs a pair id, an interval and a from/to timestamp range into a JSON body and requests the
 * matching klines from KlineService. The values are passed through with no range or order checks.
 */
package io.ixrizo.community.api.kline;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.kline.KlineBean;
import io.ixrizo.community.json.kline.KlineListBean;

import rx.Observable;

public class KlineApi {
    private KlineService klineService = HttpEngine.getInstance().create(KlineService.class);


    public Observable<KlineListBean<KlineBean>> quotationKlines(String xchPairId, int interval, long from_ts, long to_ts){
        JSONObject object = new JSONObject();
        object.put("xch_pair_id", xchPairId);
        object.put("interval", interval);
        object.put("from_ts", from_ts);
        object.put("to_ts", to_ts);
        return klineService.quotationKlines(object);
    }
}
