/*
 * Declares wallet address add, update and query as Retrofit POST calls with a JSON body under
 * /api/reward. Add and update return EmptyJson, and the query returns the address data.
 */
package io.ixrizo.community.api.wallet;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.wallet.WalletAddrDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface WalletService {
    @POST("/api/reward/wallet_addr_add")
    Observable<EmptyJson> walletAdd(@Body JSONObject json);

    @POST("/api/reward/wallet_addr_update")
    Observable<EmptyJson> walletUpdate(@Body JSONObject json);

    @POST("/api/reward/wallet_addr_query")
    Observable<WalletAddrDataJson> walletQuery(@Body JSONObject json);
}
