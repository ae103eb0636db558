/*
 * Declares the reward endpoints under /api/reward as Retrofit POST methods that return RxJava
 * Observables of the parsed JSON types. Every method except miningPool takes a fastjson JSONObject
 * body. AirDropApi builds those bodies for every method except kGTValidate.
 */
package io.ixrizo.community.api.airdrop;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.airdrop.CoinIntroDataJson;
import io.ixrizo.community.json.airdrop.CoinIntroJson;
import io.ixrizo.community.json.airdrop.MiningPoolDataJson;
import io.ixrizo.community.json.airdrop.MiningPoolJson;
import io.ixrizo.community.json.airdrop.MissionDataJson;
import io.ixrizo.community.json.airdrop.MissionJson;
import io.ixrizo.community.json.airdrop.WithdrawHistoryDataJson;
import io.ixrizo.community.json.airdrop.WithdrawInfoJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AirDropService {

    /**
     * Declares no body parameter, so callers pass nothing.
     */
    @POST("/api/reward/get_mining_pool")
    Observable<MiningPoolDataJson> miningPool();

    @POST("/api/reward/get_mission_detail_v2")
    Observable<MissionJson> missionDetail(@Body JSONObject jsonObject);

    @POST("/api/reward/get_mission_wall_v2")
    Observable<MissionDataJson> miningWall(@Body JSONObject jsonObject);

    @POST("/api/reward/get_my_coin_wallet_detail")
    Observable<CoinIntroJson> coinDetail(@Body JSONObject jsonObject);

    @POST("/api/reward/get_my_all_wallets")
    Observable<CoinIntroDataJson> getMyAllWallets(@Body JSONObject jsonObject);

    @POST("/api/reward/receive_my_mining")
    Observable<MiningPoolJson> receiveMyMining(@Body JSONObject jsonObject);

    @POST("/api/reward/start_my_mining")
    Observable<EmptyJson> startMyMining(@Body JSONObject jsonObject);

    @POST("/api/reward/get_withdraw_info")
    Observable<WithdrawInfoJson> getWithdrawInfo(@Body JSONObject jsonObject);

    @POST("/api/reward/get_withdraw_history")
    Observable<WithdrawHistoryDataJson> getWithdrawHistory(@Body JSONObject jsonObject);

    /**
     * Receives wid, withdraw_coin_num_f, withdraw_address, remark and, when non-empty,
     * withdraw_passwd, as built by AirDropApi.airDropWithdrawApply.
     */
    @POST("/api/reward/create_withdraw_apply")
    Observable<EmptyJson> airDropWithdrawApply(@Body JSONObject jsonObject);

    @POST("/api/reward/pay_mission_condition")
    Observable<EmptyJson> payMissionCondition(@Body JSONObject jsonObject);

    /**
     * Typed as Observable<String>, like the gt endpoints in AccountService.
     */
    @POST("/api/reward/start_my_mining_gt_check")
    Observable<String> kGTValidate(@Body JSONObject jsonObject);
}
