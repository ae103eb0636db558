/*
 * Wraps the FileDownloader library. init sets it up once at application start with
 * DownloadDatabase and logging turned off. startAPKDownload fetches an APK into the app directory,
 * and showErrorNotification posts a notification whose tap DownloadReceiver turns into another
 * startAPKDownload call. IMAGE and APK are the type codes carried in that retry intent.
 */
package io.ixrizo.community.network.filedownload;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.facebook.common.util.UriUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import io.ixrizo.community.R;
import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.push.PushNotification;
import io.ixrizo.community.utils.ToastUtil;

import java.io.File;

public class FileDownloadManager {
    /**
     * One helper for the whole process, handed to other classes in this package through
     * getNotificationHelper.
     */
    private static final FileDownloadNotificationHelper<DownloadNotificationItem>
            notificationHelper = new FileDownloadNotificationHelper<>();

    /**
     * Type codes put in the retry intent; DownloadReceiver acts only on APK.
     */
    public static final int IMAGE = 1;
    public static final int APK = 2;

    //初始化
    public static void init(Application application) {
        FileDownloadLog.NEED_LOG = false;
        // Must run before FileDownloader.getImpl is used; DownloadDatabase takes the place of the
        // library's default task store.
        FileDownloader.setupOnApplicationOnCreate(application)
                .database(new DownloadDatabase())
                .commit();
    }

    static FileDownloadNotificationHelper<DownloadNotificationItem> getNotificationHelper() {
        return notificationHelper;
    }

    public static void startImageDownload(@NonNull String inputStrUrl) {
    }

    //下载apk
    public static void startAPKDownload(@NonNull String inputStrUrl) {
        ToastUtil.showLENGTH_SHORT("开始下载");
        // Every APK download writes to the same file name in the app directory, so a new download
        // replaces the earlier file.
        String filename = "zhidian.apk";
        File file = new File(PathManager.instance().appDir(), filename);
        FileDownloader fileDownloader = FileDownloader.getImpl();
        fileDownloader.setMaxNetworkThreadCount(4);
        BaseDownloadTask baseDownloadTask = fileDownloader.create(inputStrUrl);
        int itemId = baseDownloadTask.getId();
        // If this URL is already downloading, nothing new starts, so repeated retry taps do not
        // start a second task.
        if (!FileDownloadStatus.isIng(fileDownloader.getStatus(itemId, inputStrUrl))) {
            // The URL is the tag seen by APKDownloadListener; progress callbacks come at most
            // every 20 ms, failures retry up to three times, and an existing file is downloaded
            // again.
            baseDownloadTask.setPath(file.getAbsolutePath())
                    .setTag(inputStrUrl)
                    .setListener(new APKDownloadListener())
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setForceReDownload(true)
                    .start();
        }
    }

    //错误提示 1=图片 2=apk
    public static void showErrorNotification(int type, int id, String title, String content, String url) {
        // URLs that are not network URLs get no notification, matching the check DownloadReceiver
        // makes on retry.
        if (UriUtil.isNetworkUri(Uri.parse(url))) {
            final Context context = FileDownloadHelper.getAppContext();
            // Prepare builder
            // Creates the notification channels on Android 8+.
            PushNotification.getInstance();
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PushNotification.NOTIFY_CHANNEL);
            builder.setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_placeholder_cover);
            // Retry intent
            final Intent retryIntent = new Intent(context, DownloadReceiver.class);
            retryIntent.setAction(DownloadReceiver.ACTION_RETRY);
            retryIntent.putExtra(DownloadReceiver.DATA_URL, url);
            retryIntent.putExtra(DownloadReceiver.DATA_TYPE, type);
            // put original notification id as the identifier of this notification.
            final PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, id,
                    retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping the notification sends the retry broadcast rather than opening an activity.
            builder.setContentIntent(retryPendingIntent);

            // update notification
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Reusing id means a later error for the same download replaces this notification
                // instead of adding another.
                manager.notify(id, builder.build());
            }
        }
    }
}
