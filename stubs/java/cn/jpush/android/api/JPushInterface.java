package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush 3.x): the push client's entry point.
 * There is no JPush server here, so the device never registers and no message ever arrives; the
 * intent names and extras keep the SDK's values, so the app's receivers read what the SDK would
 * send them.
 */
public class JPushInterface {

    /** Broadcast action of a custom (in-app) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extra: the message's extras, as JSON text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Extra: the message's text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** Extra: the message's id. */
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private JPushInterface() {
    }

    /** Starts the push client. Nothing to connect to here. */
    public static void init(Context context) {
    }

    /** Turns the SDK's own logging on or off. It logs nothing. */
    public static void setDebugMode(boolean debug) {
    }

    /** Asks for {@code alias} to name this device. Nothing registers it; no reply comes. */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    /** The id the push server gave this device: "", as the SDK answers before registering. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** Reports that the notification of message {@code msgId} was opened. Nobody to tell. */
    public static void reportNotificationOpened(Context context, String msgId) {
    }
}
