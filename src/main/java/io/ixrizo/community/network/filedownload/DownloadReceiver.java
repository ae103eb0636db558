/*
 * Broadcast receiver behind the retry tap on a download-error notification built by
 * FileDownloadManager.showErrorNotification. It restarts an APK download only when the intent has
 * the retry action, a network URL and type APK; it ignores every other intent.
 */
package io.ixrizo.community.network.filedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.common.util.UriUtil;

//接收Notification传来的广播

public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_RETRY = "io.ixrizo.community.download.retry";
    public static final String DATA_URL = "download_url";
    public static final String DATA_TYPE = "download_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (ACTION_RETRY.equalsIgnoreCase(intent.getAction())) {
                final String url = intent.getStringExtra(DATA_URL);
                if (UriUtil.isNetworkUri(Uri.parse(url))) {
                    // A missing type reads as 0, which matches neither IMAGE nor APK.
                    int type = intent.getIntExtra(DATA_TYPE, 0);
                    if (type == FileDownloadManager.APK) {
                        FileDownloadManager.startAPKDownload(url);
                    }
                }
            }
        }
    }
}
