/*
 * Turns deep-link URIs and JSON payloads into screen navigation. handleUri checks the scheme and
 * host, flattens the query into a JSON string and hands it to openActivity. openActivity reads the
 * "action" key and opens the matching activity with its parameters. The origin flags choose which
 * open overload runs, so target screens can tell notification and scheme launches apart. Account
 * actions first send guests through LoginActivity and repeat the same open in the login callback.
 * Failures are caught and printed, so a bad payload opens nothing.
 */
package io.ixrizo.community.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.airdrop.AirDropListActivity;
import io.ixrizo.community.ui.airdrop.MyWalletActivity;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.market.CoinDetailActivity;
import io.ixrizo.community.ui.member.AllProjectUserActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.ui.my.real.RealNameIdActivity;
import io.ixrizo.community.ui.my.reward.MyPvtActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.ui.search.SearchActivity;
import io.ixrizo.community.ui.security.ETHWalletActivity;
import io.ixrizo.community.ui.tagdetail.TagDetailActivity;
import io.ixrizo.community.webview.WebActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OpenActivityUtils {


    /**
     * Ignores null URIs and any URI whose scheme or host differs from the expected literal. The
     * call it makes always has isFromNotification false.
     */
    public static void handleUri(Context context, Uri uri, boolean isFromScheme) {
        try {
            if (uri == null)
                return;
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme) || !scheme.equals("pivochain")) {
                return;
            }
            String host = uri.getHost();
            if (TextUtils.isEmpty(host) || !host.equals("ixrizo.io")) {
                return;
            }
            // Query names form a set, so a repeated name appears once and getQueryParameter
            // returns its first value. For example, a query of action=openPost&pid=12 becomes
            // {"action":"openPost","pid":"12"}.
            Set<String> set = uri.getQueryParameterNames();
            Iterator iterator = set.iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = uri.getQueryParameter(key);
                // Parameters with empty values are dropped, so a blank pid arrives as a missing
                // key.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                     object.put(key,value);
                }
            }
            openActivity(context, object.toJSONString(), false ,isFromScheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plain in-app entry: both origin flags are false, so the targets use their default open
     * overloads.
     */
    public static void openActivity(Context context, String data) {
        openActivity(context, data ,  false, false);
    }


    /**
     * data must be a JSON object string whose "action" selects the screen; an unknown or missing
     * action does nothing. When both flags are true, the notification branch wins because it is
     * tested first.
     */
    public static void openActivity(final Context context, String data , boolean isFromNotification , boolean isFromSchme) {
        try {
            final JSONObject json = JSON.parseObject(data);
            // Map view of the payload. Each action reads only its own keys, which are null when
            // absent.
            Map<String, String> map = JSON.toJavaObject(json, Map.class);
            String action = map.get("action");
            if ("openTag".equals(action)) {
                String tag = map.get("tid");
                BaseTagJson tagJson = new BaseTagJson();
                tagJson.tid = tag;
                // The label string passed here marks the source for the target screen. The scheme
                // label is used only when the notification flag is false.
                if (isFromNotification){
                    TagDetailActivity.open(context,tagJson, true ,"Notifacation");
                }else if(isFromSchme){
                    TagDetailActivity.open(context,tagJson, true ,"Scheme");
                }else {
                    TagDetailActivity.open(context,tagJson.tid);
                }
            } else if ("openPost".equals(action)) {
                String pid = map.get("pid");
                if (isFromNotification){
                    PostDetailActivity.open(context, pid, "Notifacation");
                }else if(isFromSchme){
                    PostDetailActivity.open(context, pid, "Scheme");
                }else {
                    // Launches that come from neither a notification nor a scheme use the overload
                    // taking a boolean, here false, instead of a source label.
                    PostDetailActivity.open(context, pid, false);
                }
            } else if ("openUser".equals(action)) {
                String uid = map.get("uid");
                if (isFromNotification){
                    MemberDetailActivity.open(context,uid, "Notifacation");
                }else if(isFromSchme){
                    MemberDetailActivity.open(context,uid, "Scheme");
                }else {
                    MemberDetailActivity.open(context,uid);
                }

            } else if ("openWindow".equals(action)) {
                String url = map.get("url");
                // String.valueOf turns an absent key into "null". So only an explicit "1" opens
                // the URL outside the app, and only "1" in need_user_info triggers the login gate
                // and URL rewrite below.
                final String isExternal = String.valueOf(map.get("external"));
                final String needUser = String.valueOf(map.get("need_user_info"));
                if ("1".equals(needUser)) {
                    if (AccountManager.getInstance().getAccount().isGuest()) {
                        // Guests go to login with request code 5. The URL passes through
                        // ServerHelper.getHeaderUrl only inside the callback, after login
                        // succeeds, just as the logged-in branch does at once.
                        LoginActivity.open(context, 5, new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                final String finalUrl = ServerHelper.getHeaderUrl(url);
                                openWeb(context, finalUrl, isExternal);
                            }
                        });
                    } else {
                        final String finalUrl = ServerHelper.getHeaderUrl(url);
                        openWeb(context, finalUrl, isExternal);
                    }
                } else {
                    openWeb(context, url, isExternal);
                }
            } else if ("openSearch".equals(action)) {
                String word = map.get("word");
                SearchActivity.open(context, word);
            } else if ("openCertification".equals(action)) {
                RealNameIdActivity.open(context);
            } else if ("openQuote".equals(action)) {
                String tid = map.get("tid");
                String xch_pair_id = map.get("xch_pair_id");
                // Opens the market screen with the tag id and pair id read as strings, plus a
                // fixed 0 argument.
                CoinDetailActivity.open(context,tid,xch_pair_id,0);
            } else if ("openAirDrop".equals(action)) {
                // The airdrop, wallet and PVT wallet actions share this guard. Guests log in first
                // with code 5 and the callback opens the same screen; logged-in users go straight
                // there.
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(context, 5, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            AirDropListActivity.open(context);
                        }
                    });
                } else {
                    AirDropListActivity.open(context);
                }
            } else if ("openWallet".equals(action)) {
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(context, 5, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            MyWalletActivity.open(context);
                        }
                    });
                } else {
                    MyWalletActivity.open(context);
                }
            } else if ("openPVTWallet".equals(action)) {
                if (AccountManager.getInstance().getAccount().isGuest()) {
                    LoginActivity.open(context, 5, new LoginSuccessCallback() {
                        @Override
                        public void loginSuccess() {
                            MyPvtActivity.open(context);
                        }
                    });
                } else {
                    MyPvtActivity.open(context);
                }
            } else if ("openAllProject".equals(action)){
                // The project and media actions open the same list screen, told apart only by the
                // integer 10 or 20.
                AllProjectUserActivity.open(context, 10);
            } else if ("openAllMedia".equals(action)){
                AllProjectUserActivity.open(context, 20);
            }else if ("openBindingWallet".equals(action)){
                // This action reads no parameters from the payload; both extra arguments are null.
                ETHWalletActivity.open(context,null,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isExternal is exactly "1", uses a system ACTION_VIEW intent so another app handles the
     * URL. Any other value, including "null", opens the in-app WebActivity.
     */
    private static void openWeb(Context context, String url, String isExternal) {
        if ("1".equals(isExternal)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            WebActivity.open(context, url);
        }
    }



}
