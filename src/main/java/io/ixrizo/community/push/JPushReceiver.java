/*
 * Turns JPush custom messages into local notifications. onReceive acts only on message-received
 * broadcasts with non-empty extras, and only while the "key_has_notification" preference is on
 * (default true). It then calls notify, which builds a notification whose tap broadcasts the
 * extras and message id to JPushClickReceiver. PushNotification posts it.
 */
package io.ixrizo.community.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.melsania.base.BaseApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.MainActivity;
import io.ixrizo.community.utils.AppInstances;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Incremented after each post, so ids run 1001, 1002, ... and new notifications do not replace
     * earlier ones; the count restarts with the process.
     */
    private static int NOTIFY_ID_COMMON = 1001;

    private void notify(Context context, String extras, String message, String msg_id) {
        // 点击通知
        Intent intentCLick = new Intent(context, JPushClickReceiver.class);
        intentCLick.setAction("io.ixrizo.community.JPushClickReceiver");
        intentCLick.putExtra("notify", extras);
        intentCLick.putExtra(JPushInterface.EXTRA_MSG_ID, msg_id);

        // The request code equals the notification id, so each notification gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT then cannot overwrite an older one's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getAppContext(), NOTIFY_ID_COMMON,
                intentCLick, PendingIntent.FLAG_UPDATE_CURRENT);
        // 构建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PushNotification.NOTIFY_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher) // 状态栏图标
                .setLargeIcon(BitmapFactory.decodeResource(context .getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(pendingIntent);

        // Malformed extras make parsing throw; the catch in onReceive absorbs it, so nothing is
        // posted.
        JSONObject json = JSON.parseObject(extras);
        String sound = json.getString("sound");
        // Only the exact string "1" enables the bundled sound; a missing field leaves the default.
        if (TextUtils.equals(sound,"1")) {
            Uri notify = Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + R.raw.notification_reminder);
            builder.setSound(notify);
        }

        Notification notification = builder.build();
        // getInstance also creates the channels on its first call, before this post uses the
        // notify channel.
        PushNotification.getInstance().showNotification(NOTIFY_ID_COMMON++, notification);
    }

    private static Intent getIntent(Context context, String extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notify", extras);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // 总开关
        try {
            // A null bundle throws here and lands in the catch, so such broadcasts are ignored.
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
                    && !TextUtils.isEmpty(extra)) {
                // With the switch off, messages are silently dropped.
                if (AppInstances.getCommonPreference().getBoolean("key_has_notification", true)) {
                    notify(context, extra, message, bundle
                            .getString(JPushInterface.EXTRA_MSG_ID));
                }
            }
        } catch (Exception ignore) {
        }
    }
}
