/*
 * Turns FileDownloader's status changes for one task into a system notification. FileDownloader's
 * notification code calls show with each new status, and show rebuilds the whole notification
 * every time from the item's title, its byte counters and a status line chosen by describe.
 * Finished statuses make the notification dismissible and drop the bar; the others keep it ongoing
 * with a progress bar.
 */
package io.ixrizo.community.network.filedownload;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import io.ixrizo.community.push.PushNotification;

/**
 * The notification of one download, posted on the "下载" channel: title, a status line and a
 * progress bar while the size is known (indeterminate before that).
 */
public class DownloadNotificationItem extends BaseNotificationItem {

    public DownloadNotificationItem(int id, String title, String desc) {
        super(id, title, desc);
        // Creates the notification channels on Android 8+.
        PushNotification.getInstance();
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        Context context = FileDownloadHelper.getAppContext();
        NotificationManager manager = getManager();
        if (context == null || manager == null) {
            return;
        }
        // Completed, error, paused and warn count as finished: the notification then stops being
        // ongoing, cancels itself when tapped and gets no progress bar.
        boolean finished = status == FileDownloadStatus.completed || status == FileDownloadStatus.error
                || status == FileDownloadStatus.paused || status == FileDownloadStatus.warn;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PushNotification.DOWNLOAD_CHANNEL)
                .setSmallIcon(status == FileDownloadStatus.completed
                        ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(getTitle())
                .setContentText(describe(status))
                .setOnlyAlertOnce(true)
                .setOngoing(!finished)
                .setAutoCancel(finished);
        if (!finished) {
            // A real bar needs a known, positive total; before the size is known, or when the
            // caller asks for no progress, an indeterminate bar is shown instead.
            if (isShowProgress && getTotal() > 0) {
                builder.setProgress(getTotal(), getSofar(), false);
            } else {
                builder.setProgress(0, 0, true);
            }
        }
        manager.notify(getId(), builder.build());
    }

    private String describe(int status) {
        switch (status) {
            case FileDownloadStatus.pending:
                return "等待下载";
            case FileDownloadStatus.started:
            case FileDownloadStatus.connected:
                return "开始下载";
            case FileDownloadStatus.progress:
                // The multiplication by 100L is done in long, so large byte counts cannot overflow
                // int before the division; for example 3,000,000 of 12,000,000 bytes gives
                // 300,000,000 / 12,000,000 = 25%.
                return getTotal() > 0 ? "正在下载 " + (int) (getSofar() * 100L / getTotal()) + "%" : "正在下载";
            case FileDownloadStatus.retry:
                return "正在重试";
            case FileDownloadStatus.error:
                return "下载失败";
            case FileDownloadStatus.paused:
                return "已暂停";
            case FileDownloadStatus.completed:
                return "下载完成";
            case FileDownloadStatus.warn:
                return "已在下载中";
            default:
                // Any other status falls back to the description passed to the constructor.
                return getDesc();
        }
    }
}
