/*
 * IOException that carries a server error code, a message and optional JSON data;
 * RequestErrorHandler reads errCode to spot auth failures.
 */
package io.ixrizo.community.network.exception;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 客户端错误异常
 */

public class ClientErrorException extends IOException {
    private final int mErrCode;
    private final JSONObject mErrData;

    public ClientErrorException(int code, String message, JSONObject data) {
        super(message);
        mErrCode = code;
        mErrData = data;
    }

    public int errCode() {
        return mErrCode;
    }

    /**
     * Same text as getMessage: the message passed to the constructor.
     */
    public String errMessage() {
        return getMessage();
    }

    public JSONObject errData() {
        return mErrData;
    }
}
