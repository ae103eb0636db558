package com.geetest.sdk.Bind;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for Geetest GT3 3.x's GT3GeetestBindListener: the callbacks of a captcha run by
 * {@link GT3GeetestUtilsBind}. Each has an empty default, as the app's overrides call super.
 */
public abstract class GT3GeetestBindListener {

    /** Extra parameters for the first request (API1), sent with its URL; null for none. */
    public Map<String, String> gt3CaptchaApi1() {
        return null;
    }

    /** The first request's JSON (gt, challenge, success, new_captcha), or null if it failed. */
    public void gt3FirstResult(JSONObject jsonObject) {
    }

    /** The captcha is on screen. */
    public void gt3DialogReady() {
    }

    /** True if the app checks the answer with its own server itself (see GT3GeetestUtilsBind). */
    public boolean gt3SetIsCustom() {
        return false;
    }

    /** Custom mode: the answer, {@code result} the geetest_challenge/validate/seccode JSON. */
    public void gt3GetDialogResult(boolean success, String result) {
    }

    /** Default mode: the answer (geetest_challenge/validate/seccode JSON) for the second check. */
    public void gt3GetDialogResult(String result) {
    }

    /** Default mode: extra parameters for the second request (API2); null for none. */
    public Map<String, String> gt3SecondResult() {
        return null;
    }

    /** Default mode: the second request's reply. */
    public void gt3DialogSuccessResult(String result) {
    }

    /** The captcha failed with {@code error}. */
    public void gt3DialogOnError(String error) {
    }

    /** The user closed the captcha. */
    public void gt3CloseDialog(int num) {
    }

    /** The SDK's figures on the run. */
    public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
    }
}
