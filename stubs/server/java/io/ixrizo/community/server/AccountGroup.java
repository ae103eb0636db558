package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * /api/account/*: guest and phone accounts, sessions, verification codes (printed on System.out),
 * the captcha pair, profile, passwords, real-name verification and the push id.
 */
final class AccountGroup extends Group {

    private static final long CODE_SECONDS = 600;
    private static final long PROFILE_PERIOD = 30L * 86400;

    AccountGroup(StandInServer server) {
        super(server);
        open("/api/account/guest_register", this::guestRegister);
        open("/api/account/login", this::login);
        open("/api/account/send_code", c -> {
            sendCode(region(c), c.need("name"));
            return obj();
        });
        open("/api/account/register", this::register);
        open("/api/account/reset", this::reset);
        open("/api/account/gt_init", this::gtInit);
        open("/api/account/gt_validate", this::gtValidate);
        on("/api/account/logout", this::logout);
        on("/api/account/update_name", this::updateName);
        on("/api/account/update", this::update);
        on("/api/account/check_login_passwd", c -> {
            checkLogin(c.member(), c.need("passwd"));
            return obj();
        });
        on("/api/account/set_withdraw_passwd", this::setWithdraw);
        on("/api/account/check_withdraw_passwd", c -> {
            checkWithdraw(c.member(), c.need("passwd"));
            return obj();
        });
        on("/api/account/create_real_auth_apply", this::realAuthApply);
        on("/api/account/real_auth_query", this::realAuthQuery);
        on("/api/account/check_id_card", c -> {
            checkIdCard(c.member(), c.need("id_card_name"), c.need("id_card_no"));
            return obj();
        });
        on("/api/account/update_push_id", c -> {
            Store.User u = c.user();
            String id = c.str("push_id") != null ? c.str("push_id") : c.str("registration_id");
            if (id == null) {
                throw ApiError.badParams("push_id");
            }
            u.pushId = id;
            return obj();
        });
    }

    private static String region(Call c) {
        String r = c.str("region");
        if (r == null) {
            r = "86";
        }
        return r.startsWith("+") ? r.substring(1) : r;
    }

    private JSONObject guestRegister(Call c) {
        Store.User u = store.newUser(0);
        Store.Session s = store.newSession(u);
        JSONArray hotTags = new JSONArray();
        for (Object tid : store.seed.getJSONArray("hot_tags")) {
            Store.Tag t = store.tags.get(tid.toString());
            if (t != null) {
                hotTags.add(views.tag(t, u));
            }
        }
        JSONArray hotUsers = new JSONArray();
        for (Object uid : store.seed.getJSONArray("hot_users")) {
            Store.User h = store.users.get(uid.toString());
            if (h != null) {
                // GuideFollowJson: a user in the tag fields uid, avatar, nick, desc, favor_num.
                hotUsers.add(obj("uid", h.uid, "avatar", views.fileUrl(h.avatar), "nick", h.nick, "desc", Views.nz(h.sign),
                        "favor_num", store.fansOf(h.uid).size(), "favored", store.follows(u, h.uid)));
            }
        }
        return obj("user", views.account(u, s.token), "hot_tags", hotTags, "hot_users", hotUsers);
    }

    private JSONObject login(Call c) {
        String pwd = c.need("pwd");
        Store.User u = store.userByPhone(region(c), c.need("name"));
        if (u == null || !pwd.equalsIgnoreCase(u.pwd)) {
            throw new ApiError(ApiError.WRONG_LOGIN, "手机号或密码错误");
        }
        return views.account(u, store.newSession(u).token);
    }

    /** Makes (or keeps, while it lives) the code for the phone and prints it. */
    void sendCode(String region, String name) {
        if (!name.matches("[0-9]{5,20}")) {
            throw new ApiError(ApiError.BAD_PARAMS, "手机号格式不正确");
        }
        String key = region + ":" + name;
        Store.Code code = store.codes.get(key);
        if (code == null || code.expires < Store.now()) {
            code = new Store.Code();
            code.code = store.digits(6);
            store.codes.put(key, code);
        }
        code.expires = Store.now() + CODE_SECONDS;
        System.out.println("[stand-in] code for +" + region + " " + name + ": " + code.code);
    }

    /** The code sent to the phone must match; it is used up. */
    private void useCode(String region, String name, String given) {
        String key = region + ":" + name;
        Store.Code code = store.codes.get(key);
        if (code == null || code.expires < Store.now() || !code.code.equals(given)) {
            throw new ApiError(ApiError.BAD_CODE, "验证码错误或已过期");
        }
        store.codes.remove(key);
    }

    private JSONObject register(Call c) {
        String region = region(c);
        String name = c.need("name");
        String pwd = c.need("pwd");
        String code = c.need("code");
        if (store.userByPhone(region, name) != null) {
            throw new ApiError(ApiError.USER_EXISTS, "该手机号已注册");
        }
        Store.User inviter = null;
        String invite = c.str("invite_code");
        if (invite != null) {
            inviter = store.userByInvite(invite);
            if (inviter == null) {
                throw new ApiError(ApiError.BAD_INVITE, "邀请码无效");
            }
        }
        useCode(region, name, code);
        // A guest who registers keeps what they did as a guest (follows, joined tags).
        Store.User u = c.viewer != null && c.viewer.isGuest() ? c.viewer : store.newUser(1);
        if (u.isGuest()) {
            u.nick = "用户" + u.zid.substring(5);
            store.sessions.values().removeIf(s -> s.uid.equals(u.uid));
        }
        u.ltype = 1;
        u.name = name;
        u.region = region;
        u.pwd = pwd.toLowerCase();
        u.invitedBy = inviter == null ? null : inviter.uid;
        u.partner = store.seed.getJSONArray("partners").contains(region + ":" + name);
        store.notice(u.uid, 1, "欢迎加入", "欢迎你，" + u.nick + "！完善资料、关注感兴趣的话题和用户，开始交流吧。", "");
        return views.account(u, store.newSession(u).token);
    }

    private JSONObject reset(Call c) {
        String region = region(c);
        String name = c.need("name");
        String pwd = c.need("pwd");
        Store.User u = store.userByPhone(region, name);
        if (u == null) {
            throw new ApiError(ApiError.NO_USER, "该手机号未注册");
        }
        useCode(region, name, c.need("code"));
        u.pwd = pwd.toLowerCase();
        store.endOtherSessions(u.uid, "");
        return views.account(u, store.newSession(u).token);
    }

    private JSONObject gtInit(Call c) {
        return newChallenge(store, c);
    }

    /**
     * A captcha's first step (Geetest API1 reply: success, gt, challenge, new_captcha); the store
     * keeps the challenge with the call's name and region. Shared by the other captcha pairs.
     */
    static JSONObject newChallenge(Store store, Call c) {
        String gt = store.seed.getJSONObject("config").getString("geetest_id");
        String challenge = store.token();
        store.challenges.put(challenge, obj("gt", gt, "name", c.str("name"), "region", c.str("region"),
                "uid", c.viewer == null ? null : c.viewer.uid));
        return obj("success", 1, "gt", gt, "challenge", challenge, "new_captcha", true);
    }

    /**
     * Checks a captcha answer: geetest_validate must be the MD5 hex of gt + "geetest" +
     * geetest_challenge for a challenge this server gave out (-1009 otherwise). Answers what
     * {@link #newChallenge} kept.
     */
    static JSONObject passCaptcha(Store store, Call c) {
        String challenge = c.need("geetest_challenge");
        JSONObject ch = store.challenges.get(challenge);
        String answer = c.need("geetest_validate");
        if (ch == null || !md5(ch.getString("gt") + "geetest" + challenge).equalsIgnoreCase(answer)) {
            throw new ApiError(ApiError.BAD_CAPTCHA, "验证失败，请重试");
        }
        return ch;
    }

    /**
     * Checks the captcha answer (validate = MD5 hex of gt + "geetest" + challenge) and sends the
     * code to the phone given at gt_init (or in "data").
     */
    private JSONObject gtValidate(Call c) {
        JSONObject ch = passCaptcha(store, c);
        String name = ch.getString("name");
        String region = ch.getString("region");
        Object data = c.body.get("data");
        if (data != null) {
            JSONObject d = data instanceof JSONObject ? (JSONObject) data : JSONObject.parseObject(data.toString());
            if (d != null && d.getString("name") != null) {
                name = d.getString("name");
                region = d.getString("region");
            }
        }
        if (name == null && c.viewer != null && c.viewer.name != null) {
            name = c.viewer.name;
            region = c.viewer.region;
        }
        if (name == null) {
            throw ApiError.badParams("name");
        }
        sendCode(region == null ? "86" : region.replace("+", ""), name);
        return obj("status", "success");
    }

    private JSONObject logout(Call c) {
        store.sessions.remove(c.token());
        Store.User guest = store.newUser(0);
        return views.account(guest, store.newSession(guest).token);
    }

    private void checkLogin(Store.User u, String passwd) {
        if (!passwd.equalsIgnoreCase(u.pwd)) {
            throw new ApiError(ApiError.WRONG_PASSWORD, "登录密码错误");
        }
    }

    private JSONObject updateName(Call c) {
        Store.User u = c.member();
        String name = c.need("new_name");
        String region = c.str("new_region") == null ? u.region : c.str("new_region").replace("+", "");
        checkLogin(u, c.need("passwd"));
        Store.User other = store.userByPhone(region, name);
        if (other != null && other != u) {
            throw new ApiError(ApiError.USER_EXISTS, "该手机号已注册");
        }
        useCode(region, name, c.need("code"));
        u.name = name;
        u.region = region;
        return obj();
    }

    private JSONObject update(Call c) {
        Store.User u = c.member();
        String nick = c.str("nick");
        String avatar = c.str("avatar");
        boolean nickChange = nick != null && !nick.equals(u.nick);
        boolean avatarChange = avatar != null && !avatar.equals(u.avatar);
        if (nickChange && nick.length() > 20) {
            throw new ApiError(ApiError.BAD_CONTENT, "昵称不能超过20个字");
        }
        if ((nickChange || avatarChange) && u.profileChangedAt > 0
                && Store.now() - u.profileChangedAt < PROFILE_PERIOD) {
            throw new ApiError(ApiError.TOO_SOON, "昵称和头像一个月只能修改一次");
        }
        if (nickChange) {
            u.nick = nick;
        }
        if (avatarChange) {
            u.avatar = avatar;
        }
        if (nickChange || avatarChange) {
            u.profileChangedAt = Store.now();
        }
        if (c.body.containsKey("sign")) {
            String sign = c.body.getString("sign");
            u.sign = sign == null ? "" : sign.trim();
        }
        return obj();
    }

    /** First setting needs only the password; a change needs the code sent to the account's phone. */
    private JSONObject setWithdraw(Call c) {
        Store.User u = c.member();
        String passwd = c.need("passwd");
        String code = c.str("code");
        if (u.withdrawPwd != null || code != null) {
            useCode(u.region, u.name, code == null ? "" : code);
        }
        u.withdrawPwd = passwd.toLowerCase();
        return obj();
    }

    static void checkWithdraw(Store.User u, String passwd) {
        if (u.withdrawPwd == null) {
            throw new ApiError(ApiError.NO_WITHDRAW_PASSWORD, "请先设置提现密码");
        }
        if (!u.withdrawPwd.equalsIgnoreCase(passwd)) {
            throw new ApiError(ApiError.WRONG_WITHDRAW_PASSWORD, "提现密码错误");
        }
    }

    private void checkIdCard(Store.User u, String name, String no) {
        if (name.length() < 2 || name.length() > 30) {
            throw new ApiError(ApiError.BAD_ID_CARD, "姓名格式不正确");
        }
        if (!validIdNo(no)) {
            throw new ApiError(ApiError.BAD_ID_CARD, "身份证号码有误");
        }
        for (Store.User other : store.users.values()) {
            if (other != u && other.realAuth != null && other.realAuth.status != 3
                    && no.equalsIgnoreCase(other.realAuth.idNo)) {
                throw new ApiError(ApiError.BAD_ID_CARD, "该身份证已被使用");
            }
        }
    }

    /** 18 characters with the check character of GB 11643, or 15 digits. */
    static boolean validIdNo(String no) {
        if (no.matches("[0-9]{15}")) {
            return true;
        }
        if (!no.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
    }

    private JSONObject realAuthApply(Call c) {
        Store.User u = c.member();
        String name = c.need("id_card_name");
        String no = c.need("id_card_no");
        if (u.realAuth != null && (u.realAuth.status == 2 || u.realAuth.status == 4)) {
            throw new ApiError(ApiError.BAD_ID_CARD, u.realAuth.status == 2 ? "申请正在审核中" : "已完成实名认证");
        }
        checkIdCard(u, name, no);
        Store.RealAuth a = new Store.RealAuth();
        a.status = 2;
        a.name = name;
        a.idNo = no.toUpperCase();
        a.front = c.need("id_card_front");
        a.back = c.need("id_card_back");
        a.owner = c.need("id_card_owner");
        a.text = "资料已提交，请等待审核";
        a.ct = Store.now();
        u.realAuth = a;
        store.notice(u.uid, 2, "实名认证", "你的实名认证申请已提交，请耐心等待审核。", "pivochain://ixrizo.io?action=openCertification");
        return obj();
    }

    private JSONObject realAuthQuery(Call c) {
        Store.User u = c.member();
        Store.RealAuth a = u.realAuth;
        if (a == null) {
            return obj("status", 1, "text", "", "id_card_name", "", "id_card_no", "");
        }
        String masked = a.idNo.length() > 8
                ? a.idNo.substring(0, 4) + "**********" + a.idNo.substring(a.idNo.length() - 4) : a.idNo;
        return obj("status", a.status, "text", Views.nz(a.text), "id_card_name", a.name, "id_card_no", masked);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
