/*
 * Builds JSON bodies for the reward endpoints (mining pool, mission wall and detail, coin wallets,
 * starting and receiving mining, withdrawal info, history and applications, and paying mission
 * conditions) and returns the AirDropService Observable for each. The service is created once in
 * the constructor, and each method assembles a fresh JSONObject. miningWall and
 * airDropWithdrawApply omit optional values that are empty; every other argument is put in as
 * given.
 */
package io.ixrizo.community.api.airdrop;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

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

import rx.Observable;

public class AirDropApi {

    /**
     * Set in the constructor from HttpEngine; every method forwards to it.
     */
    private AirDropService airDropService;

    public AirDropApi() {
        airDropService = HttpEngine.getInstance().create(AirDropService.class);
    }

    /**
     * 活动矿池
     */
    public Observable<MiningPoolDataJson> miningPool() {
        // No body is built because AirDropService.miningPool declares no parameters.
        return airDropService.miningPool();
    }

    /**
     * 活动详情
     *
     * @param missionId 活动Id
     */
    public Observable<MissionJson> missionDetail(String missionId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mission_id", missionId);
        return airDropService.missionDetail(jsonObject);
    }

    /**
     * 挖矿活动
     *
     * @param cursor 游标，第一页不传
     * @param qtype  标志
     */
    public Observable<MissionDataJson> miningWall(String cursor, int qtype) {
        JSONObject jsonObject = new JSONObject();
        // TextUtils.isEmpty treats null and "" alike, so for the first page either value keeps
        // cursor out of the body, as the parameter doc asks.
        if (!TextUtils.isEmpty(cursor)) {
            jsonObject.put("cursor", cursor);
        }
        jsonObject.put("qtype", qtype);
        return airDropService.miningWall(jsonObject);
    }

    /**
     * 钱包详情
     */
    public Observable<CoinIntroJson> coinDetail(String wid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wid", wid);
        return airDropService.coinDetail(jsonObject);
    }

    public Observable<CoinIntroDataJson> getMyAllWallets() {
        JSONObject jsonObject = new JSONObject();
        // An empty object is sent because the endpoint declares a @Body even when no fields are
        // needed.
        return airDropService.getMyAllWallets(jsonObject);
    }

    public Observable<MiningPoolJson> receiveMyMining(String mining_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mining_id", mining_id);
        return airDropService.receiveMyMining(jsonObject);
    }

    public Observable<EmptyJson> startMyMining(String mining_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mission_id", mining_id);
        return airDropService.startMyMining(jsonObject);
    }

    public Observable<WithdrawInfoJson> getWithdrawInfo(String wid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wid", wid);
        return airDropService.getWithdrawInfo(jsonObject);
    }

    public Observable<WithdrawHistoryDataJson> getWithdrawHistory(String wid, String cursor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wid", wid);
        // Unlike in miningWall, cursor is put in unconditionally, even when it is null or empty.
        jsonObject.put("cursor", cursor);
        return airDropService.getWithdrawHistory(jsonObject);
    }

    public Observable<EmptyJson> airDropWithdrawApply(String wid, double withdraw_coin_num_f, String withdraw_address, String withdraw_passwd, String remark) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wid", wid);
        // The amount is stored as a double, so it is serialized as a JSON number rather than a
        // string.
        jsonObject.put("withdraw_coin_num_f", withdraw_coin_num_f);
        jsonObject.put("withdraw_address", withdraw_address);
        jsonObject.put("remark", remark);
        // withdraw_passwd is added only when non-empty and is put as given, with no StringUtil
        // call.
        if (!TextUtils.isEmpty(withdraw_passwd)) {
            jsonObject.put("withdraw_passwd", withdraw_passwd);
        }
        return airDropService.airDropWithdrawApply(jsonObject);
    }

    public Observable<EmptyJson> payMissionCondition(String condition_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("condition_id", condition_id);
        return airDropService.payMissionCondition(jsonObject);
    }

}
