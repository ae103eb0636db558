/*
 * Persists two identifiers, a UUDid and a Did, in three places at once: the app's private
 * SharedPreferences, a Settings.System entry and a file under the external storage root. Before
 * storage each value is prefixed, DES/CBC encrypted and Base64 encoded by encryptID, and decryptID
 * reverses this, returning the id only when the prefix comes back. load tries the three stores in
 * that order and returns the first value that decrypts, while save writes the encrypted value to
 * each store whose content differs. Both id kinds share this logic and differ only in the store
 * names and paths they pass.
 */
package io.ixrizo.community.common.uudid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * UUID存储
 *
 */
public class UUDidStore {
    private static final String UUDID_SP_NAME = "UUDid";
    private static final String DID_SP_NAME = "Did";
    private static final String KEY_UUDID = "key_uudid";
    private static final String KEY_DID = "key_did";
    /**
     * Prepended before encryption and checked after decryption, so changing it makes every id
     * already stored unreadable.
     */
    private static final String ID_PREFIX = "ixrizo_";
    private static final String UUDID_CR_NAME = "c546cf0ef0aea9b529e98a6120f84b75";
    private static final String DID_CR_NAME = "8c0c2b11b5e9ff3d532b22a777b7973e";
    private static final String UUDID_SDCARD_PATH = ".uudid/ixrizo.conf";
    private static final String DID_SDCARD_PATH = ".did/ixrizo.conf";
    private static final String ALGORITHM = "DES";
    public static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    /**
     * The IV and key are fixed, so a value written in one run decrypts in any later run and the
     * same id always yields the same ciphertext; changing either makes load return null for
     * existing data.
     */
    private static final byte[] DES_IV = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
    private static final byte[] DES_KEY = ("30aa0ddd").getBytes();

    public static String loadUUDid(Context context) {
        return load(context, UUDID_SP_NAME, KEY_UUDID, UUDID_CR_NAME, UUDID_SDCARD_PATH);
    }

    public static String loadDid(Context context) {
        return load(context, DID_SP_NAME, KEY_DID, DID_CR_NAME, DID_SDCARD_PATH);
    }

    /**
     * Returns the first non-empty decrypted id in the order preferences, system settings, external
     * file, or null if none decrypts; a store that is missing or stale is not rewritten here, only
     * save does that.
     */
    private static String load(Context context, String spName, String key, String crName, String sdcardPath) {
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String sp = preferences.getString(key, null);
        String uudid = decryptID(sp);
        if (!TextUtils.isEmpty(uudid)) {
            return uudid;
        }
        // Failures reading system settings are logged and the lookup falls through to the external
        // file.
        try {
            ContentResolver resolver = context.getContentResolver();
            sp = Settings.System.getString(resolver, crName);
            uudid = decryptID(sp);
            if (!TextUtils.isEmpty(uudid)) {
                return uudid;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        sp = readFromSdcard(sdcardPath);
        uudid = decryptID(sp);
        if (!TextUtils.isEmpty(uudid)) {
            return uudid;
        }
        return null;
    }

    public static void saveUUdid(Context context, String uudid) {
        save(context, UUDID_SP_NAME, KEY_UUDID, UUDID_CR_NAME, UUDID_SDCARD_PATH, uudid);
    }

    public static void saveDid(Context context, String did) {
        save(context, DID_SP_NAME, KEY_DID, DID_CR_NAME, DID_SDCARD_PATH, did);
    }

    private static void save(Context context, String spName, String key, String crName, String sdcardPath, String id) {
        // Encrypted once up front; with a fixed key and IV the same id gives the same text, so an
        // equal stored string means that store already holds this id and its write is skipped.
        String result = encryptID(id);

        //SharePreference
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String sp = preferences.getString(key, null);
        if (TextUtils.isEmpty(sp) || !sp.equals(result)) {
            // commit writes synchronously, so the preference is saved before the other stores are
            // touched.
            preferences.edit().putString(key, result).commit();
        }
        try {
            //ContentResolver
            ContentResolver resolver = context.getContentResolver();
            sp = Settings.System.getString(resolver, crName);
            if (TextUtils.isEmpty(sp) || !sp.equals(result)) {
                // Writing system settings can throw without permission to do so; the catch lets
                // the external file still be written.
                Settings.System.putString(resolver, crName, result);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        //SdCard
        String id2 = readFromSdcard(sdcardPath);
        if (TextUtils.isEmpty(id2) || !id2.equals(result)) {
            writeIDToSdcard(sdcardPath, result);
        }
    }

    /**
     * 从SdCard中读取
     */
    private static String readFromSdcard(String path) {
        // Stays null when external storage is not mounted, the file is absent or reading fails.
        String result = null;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            File id = new File(sdcardDir, path);
            if (id.exists()) {
                FileInputStream is = null;
                ByteArrayOutputStream bs = null;
                byte[] buffer = null;
                int length;
                try {
                    is = new FileInputStream(id);
                    buffer = new byte[1024];
                    bs = new ByteArrayOutputStream();
                    // 只读取一次缓冲区
                    length = is.read(buffer);
                    // An empty file makes read return -1, so nothing is written and the result is
                    // an empty string, which decryptID treats as absent.
                    if (length > 0) {
                        bs.write(buffer, 0, length);
                    }
                    // Converts with the platform default charset; the stored Base64 text is plain
                    // ASCII.
                    result = bs.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (bs != null) {
                        try {
                            bs.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return result;
    }

    private static void writeIDToSdcard(String path, String result) {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            File id = new File(sdcardDir, path);
            // Creates the hidden parent directory first, since opening the stream fails when it
            // does not exist.
            id.getParentFile().mkdirs();

            FileOutputStream os = null;
            try {
                // Replaces any earlier file content with the new encrypted value.
                os = new FileOutputStream(id);
                os.write(result.getBytes());
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private static String encryptID(String uudid) {
        // Example: id "abc" becomes the 10 bytes "ixrizo_abc", PKCS5 padding brings them to 16
        // bytes (two 8-byte DES blocks), and Base64 turns those into 24 characters.
        byte[] buffer = (ID_PREFIX + uudid).getBytes();
        try {
            IvParameterSpec iv = new IvParameterSpec(DES_IV);
            SecretKeySpec secretKey = new SecretKeySpec(DES_KEY, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            buffer = cipher.doFinal(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the output on one line with no newline, so it compares equal to what is
        // read back from each store.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Null or empty input returns null without touching the cipher.
     */
    private static String decryptID(String encryptId) {
        String uudid = null;
        if (!TextUtils.isEmpty(encryptId)) {
            byte[] buffer = new byte[0];
            try {
                buffer = Base64.decode(encryptId, Base64.NO_WRAP);
                IvParameterSpec iv = new IvParameterSpec(DES_IV);
                SecretKeySpec secretKey = new SecretKeySpec(DES_KEY, ALGORITHM);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                buffer = cipher.doFinal(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String decrypted = new String(buffer);
            // The prefix check is the only validity test: "ixrizo_abc" yields "abc" by dropping
            // the first 7 characters, and anything without the prefix yields null.
            if (!TextUtils.isEmpty(decrypted) && decrypted.startsWith(ID_PREFIX)) {
                uudid = decrypted.substring(ID_PREFIX.length());
            }
        }
        return uudid;
    }

}
