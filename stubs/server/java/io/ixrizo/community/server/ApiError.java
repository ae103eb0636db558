package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONObject;

/**
 * A failed call of the stand-in server: becomes the reply {"code": code, "msg": msg, "data": data}.
 * The codes are listed in {@link StandInServer}.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    static final int BAD_PARAMS = -1;
    static final int NO_SESSION = -11;
    static final int NEED_LOGIN = -12;
    static final int NO_PATH = -404;
    static final int WRONG_LOGIN = -1001;
    static final int USER_EXISTS = -1002;
    static final int BAD_CODE = -1003;
    static final int NO_USER = -1004;
    static final int WRONG_PASSWORD = -1005;
    static final int BAD_INVITE = -1006;
    static final int TOO_SOON = -1007;
    static final int BAD_ID_CARD = -1008;
    static final int BAD_CAPTCHA = -1009;
    static final int WRONG_WITHDRAW_PASSWORD = -1101;
    static final int NO_WITHDRAW_PASSWORD = -1102;
    static final int BALANCE_LOW = -1103;
    static final int BELOW_MINIMUM = -1104;
    static final int BAD_ADDRESS = -1105;
    static final int NO_WALLET = -1106;
    static final int NO_MISSION = -1201;
    static final int MISSION_CLOSED = -1202;
    static final int NO_MINING = -1203;
    static final int MINING_NOT_READY = -1204;
    static final int NO_POST = -2009;
    static final int NO_COMMENT = -2010;
    static final int NOT_OWNER = -2011;
    static final int BAD_CONTENT = -2012;
    static final int NO_GROUP = -2101;
    static final int NO_TARGET_USER = -2103;
    static final int NO_TAG = -2104;
    static final int SELF = -2105;
    static final int APPLY_DENIED = -2106;
    static final int NO_PAIR = -3001;
    static final int NO_MARKET = -3002;
    static final int NO_ASSET = -3003;

    final int code;
    final JSONObject data;

    ApiError(int code, String msg) {
        this(code, msg, null);
    }

    ApiError(int code, String msg, JSONObject data) {
        super(msg);
        this.code = code;
        this.data = data;
    }

    static ApiError badParams(String field) {
        return new ApiError(BAD_PARAMS, "参数错误: " + field);
    }
}
