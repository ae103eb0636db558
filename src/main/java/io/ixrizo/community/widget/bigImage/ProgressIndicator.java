package io.ixrizo.community.widget.bigImage;

import android.view.View;

/**
 * Shows the download progress of a BigImageView: getView may give a view the BigImageView puts
 * over the image while loading (or null when the caller shows progress elsewhere); the callbacks
 * come on the main thread, progress in percent.
 */
public interface ProgressIndicator {

    View getView(BigImageView parent);

    void onStart();

    void onProgress(int progress);

    void onFinish();
}
