/*
 * Builds JSON request bodies for account operations (login, verification code, registration,
 * password reset, phone change, login password check, logout and guest registration) and passes
 * each to the matching AccountService call, returning that call's Observable unchanged. The
 * constructor fetches the service once from the shared HttpEngine. Each method then creates its
 * own JSONObject, so calls share no request state. Every password argument goes through
 * StringUtil.toMD5Hex before it is placed in a body.
 */
package io.ixrizo.community.api.account;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.account.GuestAccountJson;
import io.ixrizo.community.json.account.UserAccountJson;
import io.ixrizo.community.utils.StringUtil;

import rx.Observable;

public class AccountApi {

    /**
     * Service proxy assigned in the constructor; every method forwards to it, so it must be set
     * before any call.
     */
    private AccountService accountService;

    public AccountApi() {
        accountService = HttpEngine.getInstance().create(AccountService.class);
    }

    /**
     * 登录
     *
     * @param name   用户名
     * @param pwd    密码
     * @param region 区号
     */
    public Observable<UserAccountJson> login(String name, String pwd, String region) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("region", region);
        // The pwd field holds the output of StringUtil.toMD5Hex, not the raw argument; register,
        // resetPwd, updatePhone and checkLoginPwd do the same.
        jsonObject.put("pwd", StringUtil.toMD5Hex(pwd));
        return accountService.login(jsonObject);
    }

    /**
     * Sends only name and region; no password is part of this request.
     */
    public Observable<EmptyJson> sendCode(String name, String region) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("region", region);
        return accountService.sendCode(jsonObject);
    }

    /**
     * 注册
     *
     * @param name        用户名
     * @param pwd         密码
     * @param code        验证码
     * @param invite_code 邀请码
     * @param region      区号
     */
    public Observable<UserAccountJson> register(String name, String pwd, String code, String invite_code, String region) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("pwd", StringUtil.toMD5Hex(pwd));
        jsonObject.put("code", code);
        jsonObject.put("region", region);
        jsonObject.put("invite_code", invite_code);
        return accountService.register(jsonObject);
    }

    /**
     * 忘记密码
     *
     * @param name   用户名
     * @param pwd    密码
     * @param code   验证码
     * @param region 区号
     */
    public Observable<UserAccountJson> resetPwd(String name, String pwd, String code, String region) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("pwd", StringUtil.toMD5Hex(pwd));
        jsonObject.put("code", code);
        jsonObject.put("region", region);
        return accountService.resetPwd(jsonObject);
    }

    /**
     * 退出登陆
     */
    public Observable<UserAccountJson> logout() {
        // An empty object is passed rather than null because the service method takes it as its
        // @Body; guestRegister does the same.
        JSONObject json = new JSONObject();
        return accountService.logout(json);
    }

    /**
     * 游客注册
     */
    public Observable<GuestAccountJson> guestRegister() {
        JSONObject jsonObject = new JSONObject();
        return accountService.guestRegister(jsonObject);
    }

    public Observable<EmptyJson> updatePhone(String new_phone,String new_region, String pwd, String code) {
        JSONObject jsonObject = new JSONObject();
        // The new phone number goes under the key new_name and the password under passwd, unlike
        // login and register, which use name and pwd.
        jsonObject.put("new_name", new_phone);
        jsonObject.put("new_region", new_region);// 新region
        jsonObject.put("passwd", StringUtil.toMD5Hex(pwd));
        jsonObject.put("code", code);
        return accountService.updatePhone(jsonObject);
    }

    public Observable<EmptyJson> checkLoginPwd(String pwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("passwd", StringUtil.toMD5Hex(pwd));
        return accountService.checkLoginPwd(jsonObject);
    }

}
