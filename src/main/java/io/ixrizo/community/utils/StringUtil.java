package io.ixrizo.community.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String helpers: the MD5 hex digest used for passwords, file names and cache keys, and the
 * password format check.
 */
public class StringUtil {

    /** 6 to 20 visible ASCII characters (letters, digits, punctuation), no spaces. */
    private static final Pattern kPasswordPattern = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    private static final char[] kHex = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex MD5 (32 characters) of the UTF-8 bytes of s; a null s counts as "".
     */
    public static String toMD5Hex(String s) {
        if (s == null) {
            s = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(s.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the password is 6 to 20 visible ASCII characters without spaces.
     */
    public static boolean checkPassword(String password) {
        return password != null && kPasswordPattern.matcher(password).matches();
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = kHex[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = kHex[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
