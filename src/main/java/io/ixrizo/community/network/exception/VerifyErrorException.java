/*
 * IOException with only a message, kept as its own type for verification failures.
 */
package io.ixrizo.community.network.exception;

import java.io.IOException;

/**
 * 服务器校验异常
 */

public class VerifyErrorException extends IOException {

    public VerifyErrorException(String msg) {
        super(msg);
    }
}
