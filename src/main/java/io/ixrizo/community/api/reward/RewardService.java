/*
 * Declares three reward endpoints under /api/reward as Retrofit POST calls with a JSON body. They
 * list the user's rewards, read the wallet and receive rewards, and each returns an rx Observable
 * of its typed reply.
 */
package io.ixrizo.community.api.reward;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.reward.RewardDataJson;
import io.ixrizo.community.json.reward.RewardGetDataJson;
import io.ixrizo.community.json.reward.RewardWalletDataJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface RewardService {

    @POST("/api/reward/get_my_rewards")
    Observable<RewardGetDataJson> rewardGet(@Body JSONObject json);

    @POST("/api/reward/get_my_wallet")
    Observable<RewardWalletDataJson> rewardWallet(@Body JSONObject json);

    @POST("/api/reward/receive_my_rewards")
    Observable<RewardDataJson> rewardReceive(@Body JSONObject json);
}
