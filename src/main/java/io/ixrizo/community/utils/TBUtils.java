package io.ixrizo.community.utils;

/**
 * Text helpers for nick names shown in replies and share cards.
 */
public class TBUtils {

    /** Longest nick shown in full; longer ones are cut and end with "…". */
    private static final int kMaxNickLength = 10;

    /**
     * The nick trimmed, "" for null, cut to 10 characters plus "…" when longer.
     */
    public static String nickFormat(String nick) {
        if (nick == null) {
            return "";
        }
        String s = nick.trim();
        if (s.codePointCount(0, s.length()) <= kMaxNickLength) {
            return s;
        }
        return s.substring(0, s.offsetByCodePoints(0, kMaxNickLength)) + "…";
    }
}
