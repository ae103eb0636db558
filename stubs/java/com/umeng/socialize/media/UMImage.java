package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for UMeng Share's UMImage (share-core): an image to share, given as a URL, a file, a
 * bitmap or a drawable resource id. It only holds its source.
 */
public class UMImage extends BaseMediaObject {

    private final Object source;

    /** An image at {@code url}. */
    public UMImage(Context context, String url) {
        this.source = url;
    }

    /** An image in {@code file}. */
    public UMImage(Context context, File file) {
        this.source = file;
    }

    /** An image in memory. */
    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    /** The drawable resource {@code resId}. */
    public UMImage(Context context, int resId) {
        this.source = resId;
    }
}
