package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

/**
 * Stand-in for UMeng Share's ShareAction (share-core): builds a share (target, media, listener)
 * and sends it. Nothing leaves the machine: {@link #share()} accepts the share and tells the
 * listener, on the main thread and after share() has returned, onStart then onResult, as for a
 * share that went through.
 */
public class ShareAction {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** The item to share: a UMWeb, UMImage or UMMin. */
    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sends the share. Without a platform or media there is nothing to send and the listener hears
     * onError.
     */
    public void share() {
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        final boolean complete = p != null && media != null && activity != null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (!complete) {
                    l.onError(p, new IllegalStateException("share needs an activity, a platform and media"));
                    return;
                }
                l.onStart(p);
                l.onResult(p);
            }
        });
    }
}
