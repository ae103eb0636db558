/*
 * Handles taps on notifications posted by JPushReceiver. It opens MainActivity with the extras
 * JSON under "notify" and reports the message id as opened.
 */
package io.ixrizo.community.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import io.ixrizo.community.ui.MainActivity;

public class JPushClickReceiver extends BroadcastReceiver {

    public String action = "io.ixrizo.community.JPushClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Intent intentNoti = new Intent(context, MainActivity.class);
        // NEW_TASK is needed when starting an activity from a receiver; SINGLE_TOP with CLEAR_TOP
        // reuses a running MainActivity.
        intentNoti.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentNoti.putExtra("notify", bundle.getString("notify"));
        context.startActivity(intentNoti);

        JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
    }
}
