package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for UMeng Share's UMShareListener: how a ShareAction reports its outcome, on the main
 * thread.
 */
public interface UMShareListener {

    /** The share to {@code platform} has begun. */
    void onStart(SHARE_MEDIA platform);

    /** The share to {@code platform} finished. */
    void onResult(SHARE_MEDIA platform);

    /** The share to {@code platform} failed with {@code t}. */
    void onError(SHARE_MEDIA platform, Throwable t);

    /** The user backed out of the share to {@code platform}. */
    void onCancel(SHARE_MEDIA platform);
}
