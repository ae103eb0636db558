package io.ixrizo.community.network.filedownload;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import io.ixrizo.community.utils.ToastUtil;

import java.io.File;

/**
 * Follows an app-update download: a progress notification while it runs, the installer when it
 * completes, and on failure an error notification whose tap retries (DownloadReceiver).
 */
public class APKDownloadListener extends FileDownloadNotificationListener {

    private static final String kApkMime = "application/vnd.android.package-archive";

    public APKDownloadListener() {
        super(FileDownloadManager.getNotificationHelper());
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        return new DownloadNotificationItem(task.getId(), "应用更新", "正在下载");
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        install(new File(task.getTargetFilePath()));
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        FileDownloadManager.showErrorNotification(FileDownloadManager.APK, task.getId(),
                "下载失败", "点击重新下载", task.getUrl());
    }

    /**
     * Opens the system installer on the file; on Android 7+ through the app's FileProvider
     * (authority "<package>.fileprovider"). Without one, or without an installer, it only tells
     * the user where the file is.
     */
    private static void install(File apk) {
        Context context = FileDownloadHelper.getAppContext();
        if (context == null || !apk.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, kApkMime);
            context.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            ToastUtil.showLENGTH_SHORT("下载完成：" + apk.getAbsolutePath());
        }
    }
}
