package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Matisse's PhotoMetadataUtils: reads an image's pixel size and decodes sampled
 * bitmaps through the ContentResolver (content:// and file:// URIs).
 */
public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    /**
     * The image's size, scaled down (aspect kept) to the screen width when it is wider than the
     * screen. (0, 0) when the image cannot be read.
     */
    public static Point getBitmapSize(Uri uri, Activity activity) {
        Point size = getImageSize(activity.getContentResolver(), uri);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (size.x > metrics.widthPixels && metrics.widthPixels > 0) {
            size.y = (int) ((long) size.y * metrics.widthPixels / size.x);
            size.x = metrics.widthPixels;
        }
        return size;
    }

    /** The stored pixel size of the image, read from its header only. */
    public static Point getImageSize(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, uri, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Decodes the image with the largest power-of-two inSampleSize that keeps it at least
     * reqWidth x reqHeight (no sampling when either is 0 or less). Null when it cannot be decoded.
     */
    public static Bitmap decodeSampled(ContentResolver resolver, Uri uri, int reqWidth,
            int reqHeight) {
        Point size = getImageSize(resolver, uri);
        if (size.x <= 0 || size.y <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(size.x, size.y, reqWidth, reqHeight);
        return decode(resolver, uri, options);
    }

    /** Largest power of two by which width x height can be divided and stay >= the request. */
    public static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do with the stream
                }
            }
        }
    }
}
