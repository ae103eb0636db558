package io.ixrizo.community.utils.zxing;

/**
 * Thrown by a Writer when the contents cannot be encoded (too long, bad size or hints).
 */
public final class WriterException extends Exception {

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
