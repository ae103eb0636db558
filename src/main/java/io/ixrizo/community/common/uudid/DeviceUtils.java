/*
 * Produces device identifiers: the telephony device ID when readable, otherwise a Base64 string of
 * 16 bytes mixing time and randomness, plus a plain random UUID string.
 */
package io.ixrizo.community.common.uudid;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Random;
import java.util.UUID;

public class DeviceUtils {
    public static String getIMEI(Context context) {
        String imei = null;
        if (context != null) {
            try {
                // Without the needed permission getDeviceId throws; the catch falls through to the
                // random fallback, so callers get a non-empty string.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager != null)
                    imei = telephonyManager.getDeviceId();
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(imei))
            imei = generateRandom();
        return imei;
    }

    public static String generateRandom() {
        // Bytes 0–3 hold seconds, 4–7 the low 32 bits of nanoTime, 8–15 two random ints, each
        // big-endian via StringUtils.getBytes.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        int nanoTime = (int) System.nanoTime();
        int random1 = new Random().nextInt();
        int random2 = new Random().nextInt();
        byte[] outBytes = new byte[16];
        byte[] timestampBytes = StringUtils.getBytes(timestamp);
        System.arraycopy(timestampBytes, 0, outBytes, 0, 4);
        byte[] nanoTimeBytes = StringUtils.getBytes(nanoTime);
        System.arraycopy(nanoTimeBytes, 0, outBytes, 4, 4);
        byte[] random1Bytes = StringUtils.getBytes(random1);
        System.arraycopy(random1Bytes, 0, outBytes, 8, 4);
        byte[] random2Bytes = StringUtils.getBytes(random2);
        System.arraycopy(random2Bytes, 0, outBytes, 12, 4);
        // Flag 2 is Base64.NO_WRAP; 16 bytes encode to 24 characters ending in two padding signs.
        String random = Base64.encodeToString(outBytes, 2);
        if (random.endsWith("\n")) {
            random = random.substring(0, -1 + random.length());
        }
        return random;
    }

    public static String generateUUID() {
        UUID uuid = UUID.randomUUID();
        if (uuid == null) {
            return null;
        }
        // Canonical 36-character form with hyphens.
        return uuid.toString();
    }
}
