/*
 * Gathers app and device facts (version name, ANDROID_ID, a coarse network class and the
 * distribution channel) by asking the system on every call, with nothing cached between calls.
 * Lookup failures and missing values become "" or a fallback rather than exceptions, so callers
 * always get a usable non-null value. The keyboard methods only forward to UIUtils. The class
 * keeps no state beyond its constants.
 */
package io.ixrizo.community.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import io.ixrizo.community.AppController;

/**
 * Device and app facts for the request header (version, device id, network type, channel) and
 * soft-keyboard shortcuts.
 */
public class Util {

    /** Network types sent as h_nt. */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    /**
     * Covers both connections that are neither Wi-Fi nor mobile and any mobile subtype the switch
     * below does not list.
     */
    private static final int NETWORK_OTHER = 5;

    /** Channel reported when the manifest names none. */
    private static final String kDefaultChannel = "official";

    /**
     * versionName of the installed app; "" if it cannot be read.
     */
    public static String getAppVersionName() {
        // Reads the app-wide context, so unlike the other getters this one takes no Context
        // argument.
        Context context = AppController.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The manifest may leave versionName unset. It is mapped to "", like a failed lookup,
            // so callers never get null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID; "" when the system has none.
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * NETWORK_NONE, NETWORK_WIFI, NETWORK_2G/3G/4G for mobile data, or NETWORK_OTHER.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is active but not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // The type is tested before the subtype, because the subtype is only read for mobile
        // connections.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        // Example: HSPAP maps to 3G (3) and LTE to 4G (4). Any subtype not listed, including an
        // unknown one, falls to default and gives 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * The distribution channel: the manifest's meta-data "UMENG_CHANNEL" (or "CHANNEL"), else
     * "official".
     */
    public static String getPackageChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // UMENG_CHANNEL wins when both keys exist. CHANNEL is read only when UMENG_CHANNEL
                // is absent, so an empty UMENG_CHANNEL skips CHANNEL and ends at the default.
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel == null) {
                    channel = info.metaData.get("CHANNEL");
                }
                // toString is used because a numeric meta-data value comes back as an Integer; a
                // value of 360 still yields "360".
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default
        }
        // Reached on missing meta-data, an empty value or a failed package lookup.
        return kDefaultChannel;
    }

    /**
     * Delegates unchanged to UIUtils, so both entry points behave identically.
     */
    public static void showSoftInput(EditText editText, Context context) {
        UIUtils.showSoftInput(editText, context);
    }

    public static void hideSoftInput(Activity activity) {
        UIUtils.hideSoftInput(activity);
    }
}
