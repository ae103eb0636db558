package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for UMeng Share's UMShareAPI (share-core): the SDK's entry point. ShareAction already
 * reports each outcome itself, so no result from another app ever needs handing back here.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    /** The one instance of the process. */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Takes a result of a share target's screen. No share target app runs here, so none comes. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Lets go of the calling activity. This stand-in keeps no hold on it. */
    public void release() {
    }
}
