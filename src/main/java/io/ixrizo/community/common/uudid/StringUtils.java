/*
 * Helpers for building identifiers: a big-endian 4-byte encoding of an int and a 31-multiplier
 * string hash.
 */
package io.ixrizo.community.common.uudid;

public class StringUtils {
    /**
     * Example: 0x01020304 gives bytes 1, 2, 3, 4; the byte casts keep the low eight bits, so
     * negative ints yield their two's-complement bytes.
     */
    public static byte[] getBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = ((byte) (value % 256));
        value >>= 8;
        bytes[2] = ((byte) (value % 256));
        value >>= 8;
        bytes[1] = ((byte) (value % 256));
        bytes[0] = ((byte) ((value >> 8) % 256));
        return bytes;
    }

    /**
     * Same formula as String.hashCode, wrapping on overflow; null or empty gives 0, and "ab" gives
     * 97*31+98 = 3105.
     */
    public static int getHashCode(String input) {
        int hashCode = 0;
        if ((input != null) && (input.length() > 0)) {
            char[] chars = input.toCharArray();
            for (int index = 0; index < chars.length; index++)
                hashCode = hashCode * 31 + chars[index];
        }
        return hashCode;
    }
}
