/*
 * Supplies two per-install identifiers, each computed once per process and cached in a static
 * field. A value already in UUDidStore wins; otherwise the uudid is a random UUID, then a locally
 * built HMAC-tagged value, then a random string, while the did comes from Util.getDeviceID. The
 * chosen value is written back to the store so later launches reuse it.
 */
package io.ixrizo.community.common.uudid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import io.ixrizo.community.utils.Util;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UUDidHelper {
    private static String sUUDid;
    private static String sDid;

    /**
     * Double-checked locking lets concurrent first calls compute the value once; afterwards the
     * cached string returns without locking.
     */
    public static String getUUDid(Context context) {
        if (sUUDid == null) {
            synchronized (UUDidHelper.class) {
                if (sUUDid == null) {
                    sUUDid = getUUDidInner(context);
                }
            }
        }
        return sUUDid;
    }

    public static String getDid(Context context) {
        if (sDid == null) {
            synchronized (UUDidHelper.class) {
                if (sDid == null) {
                    sDid = getDidInner(context);
                }
            }
        }
        return sDid;
    }

    private static String getUUDidInner(Context context) {
        String uudid = UUDidStore.loadUUDid(context);
        if (TextUtils.isEmpty(uudid)) {
            uudid = DeviceUtils.generateUUID();
            if (TextUtils.isEmpty(uudid)) {
                try {
                    uudid = generateUUDid(context);
                } catch (Exception e) {
                    uudid = DeviceUtils.generateRandom();
                }
            }
        }
        // Saves even a value just loaded, so the store is rewritten on the first call of each
        // process.
        UUDidStore.saveUUdid(context, uudid);
        return uudid;
    }

    private static String getDidInner(Context context) {
        String did = UUDidStore.loadDid(context);
        if (TextUtils.isEmpty(did)) {
            did = Util.getDeviceID(context);
        }
        UUDidStore.saveDid(context, did);
        return did;
    }

    // Layout: timestamp, random, version bytes, IMEI hash, then a hash of the HMAC over all of these.
    private static String generateUUDid(Context context)
            throws Exception {
        // Sizes: 4 + 4 + 2 + 4 = 14 bytes are tagged, 4 more are appended, and the 18 bytes encode
        // to 24 Base64 characters.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        int random = new Random().nextInt();
        outputStream.write(StringUtils.getBytes(timestamp), 0, 4);
        outputStream.write(StringUtils.getBytes(random), 0, 4);
        outputStream.write(3);
        outputStream.write(0);
        String imei = DeviceUtils.getIMEI(context);
        int hashCode = StringUtils.getHashCode(imei);
        outputStream.write(StringUtils.getBytes(hashCode), 0, 4);
        String encryptString = sha1Encrypt(outputStream.toByteArray());
        // The digest is not stored whole: its Base64 text is reduced to a 4-byte string hash,
        // keeping the tag short.
        byte[] encryptKey = StringUtils.getBytes(StringUtils.getHashCode(encryptString));
        outputStream.write(encryptKey);
        return Base64.encodeToString(outputStream.toByteArray(), 2);
    }

    private static String sha1Encrypt(byte[] input)
            throws Exception {
        String key = "HMAC_KEY_PLACEHOLDER";
        // HMAC-SHA1 yields a 20-byte digest, returned as 28 Base64 characters without wraps;
        // key.getBytes() uses the platform default charset.
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
        mac.init(keySpec);
        byte[] digest = mac.doFinal(input);
        return Base64.encodeToString(digest, 2);
    }
}
