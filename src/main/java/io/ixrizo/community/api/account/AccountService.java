/*
 * Declares the account endpoints as Retrofit POST methods that each take a fastjson JSONObject as
 * the request body and return an RxJava Observable of the parsed response type. AccountApi builds
 * the bodies for login, sendCode, register, resetPwd, logout, guestRegister, updatePhone and
 * checkLoginPwd. The remaining methods cover the gt calls, account update, real-name
 * authentication, ID card checks and withdraw passwords.
 */
package io.ixrizo.community.api.account;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.account.CardAuthJson;
import io.ixrizo.community.json.account.GuestAccountJson;
import io.ixrizo.community.json.account.UserAccountJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AccountService {
    @POST("/api/account/guest_register")
    Observable<GuestAccountJson> guestRegister(@Body JSONObject jsonObject);

    /**
     * gt_init and gt_validate are typed as Observable<String> rather than a mapped JSON class.
     */
    @POST("/api/account/gt_init")
    Observable<String> kGTInit(@Body JSONObject jsonObject);

    @POST("/api/account/gt_validate")
    Observable<String> kGTValidate(@Body JSONObject jsonObject);

    @POST("/api/account/login")
    Observable<UserAccountJson> login(@Body JSONObject jsonObject);

    @POST("/api/account/send_code")
    Observable<EmptyJson> sendCode(@Body JSONObject jsonObject);

    @POST("/api/account/register")
    Observable<UserAccountJson> register(@Body JSONObject jsonObject);

    @POST("/api/account/reset")
    Observable<UserAccountJson> resetPwd(@Body JSONObject jsonObject);

    @POST("/api/account/logout")
    Observable<UserAccountJson> logout(@Body JSONObject json);

    /**
     * The Java name is updatePhone, but the path is update_name; AccountApi sends the new number
     * under new_name.
     */
    @POST("/api/account/update_name")
    Observable<EmptyJson> updatePhone(@Body JSONObject jsonObject);

    @POST("/api/account/update")
    Observable<EmptyJson> accountUpdate(@Body JSONObject jsonObject);

    @POST(" /api/account/create_real_auth_apply")
    Observable<EmptyJson> cardUpload(@Body JSONObject jsonObject);

    /**
     * The only endpoint here whose response is typed CardAuthJson.
     */
    @POST("/api/account/real_auth_query")
    Observable<CardAuthJson> cardQuery(@Body JSONObject jsonObject);

    @POST("/api/account/check_id_card")
    Observable<EmptyJson> cardCheck(@Body JSONObject jsonObject);

    @POST("/api/account/set_withdraw_passwd")
    Observable<EmptyJson> setWithdrawPwd(@Body JSONObject jsonObject);

    @POST("/api/account/check_withdraw_passwd")
    Observable<EmptyJson> checkWithdrawPwd(@Body JSONObject jsonObject);

    @POST("/api/account/check_login_passwd")
    Observable<EmptyJson> checkLoginPwd(@Body JSONObject jsonObject);
}
