package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * /api/backstage/*: the app config (from the seed, with this server as API and web domain),
 * upload tokens, reports and data reports.
 */
final class BackstageGroup extends Group {

    BackstageGroup(StandInServer server) {
        super(server);
        open("/api/backstage/get_app_conf", this::config);
        on("/api/backstage/get_qiniu_tokens", this::uploadTokens);
        on("/api/backstage/report", this::report);
        open("/api/backstage/app_data_report", c -> {
            JSONObject r = new JSONObject(true);
            r.putAll(c.body);
            r.remove("session");
            r.put("uid", c.viewer == null ? null : c.viewer.uid);
            r.put("received", Store.now());
            store.dataReports.add(r);
            return obj();
        });
    }

    /**
     * ConfigJson: the seed's config, domain = this server for both the API and the web pages, and
     * invite_url = this server's invite page, opened in the app with the member's header.
     */
    private JSONObject config(Call c) {
        JSONObject conf = store.seed.getJSONObject("config").clone();
        conf.remove("geetest_id");
        JSONArray hosts = new JSONArray();
        hosts.add(server.host());
        conf.put("domain", obj("api", hosts, "web", hosts.clone()));
        conf.put("invite_url", "pivochain://ixrizo.io?action=openWindow&url=https://" + server.host()
                + "/h5/invite&external=0&need_user_info=1");
        JSONArray never = new JSONArray();
        for (Store.User u : store.users.values()) {
            if (u.seed && store.seed.getJSONArray("never_favor_uids").contains(u.uid)) {
                never.add(u.uid);
            }
        }
        conf.put("never_favor_uids", never);
        return conf;
    }

    /**
     * One upload token per key; keys must be the asking user's own ("public/UID/..."). A token is
     * "standin:" + base64url(HMAC-SHA1(policy)) + ":" + base64url(policy), policy
     * {"scope":"BUCKET:KEY","deadline":SECONDS}; the store keeps token to key.
     */
    private JSONObject uploadTokens(Call c) {
        Store.User u = c.member();
        List<String> keys = c.list("keys");
        if (keys.isEmpty()) {
            throw ApiError.badParams("keys");
        }
        JSONArray tokens = new JSONArray();
        String bucket = store.seed.getJSONObject("upload").getString("bucket");
        String secret = store.seed.getJSONObject("upload").getString("secret");
        for (String key : keys) {
            if (!key.startsWith("public/" + u.uid + "/") || key.contains("..")) {
                throw new ApiError(ApiError.BAD_PARAMS, "上传路径不正确: " + key);
            }
            String policy = obj("scope", bucket + ":" + key, "deadline", Store.now() + 3600).toJSONString();
            String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
            String token = "standin:" + b64(hmac(secret, encoded)) + ":" + encoded;
            store.uploadTokens.put(token, key);
            tokens.add(token);
        }
        return obj("tokens", tokens);
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static byte[] hmac(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** report_type 2 post, 3 comment, 4 user; the target must exist. */
    private JSONObject report(Call c) {
        Store.User u = c.user();
        int type = c.num("report_type", 0);
        String id = c.need("report_id");
        String reason = c.need("reason");
        if (type == 2 && store.post(id) == null) {
            throw new ApiError(ApiError.NO_POST, "帖子不存在或已被删除");
        } else if (type == 3 && store.comment(id) == null) {
            throw new ApiError(ApiError.NO_COMMENT, "评论不存在或已被删除");
        } else if (type == 4 && !store.users.containsKey(id)) {
            throw new ApiError(ApiError.NO_TARGET_USER, "用户不存在");
        } else if (type < 2 || type > 4) {
            throw ApiError.badParams("report_type");
        }
        store.reports.add(obj("uid", u.uid, "report_type", type, "report_id", id, "reason", reason, "ct", Store.now()));
        return obj();
    }
}
