package com.zhihu.matisse;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Matisse fork's MimeType: the media types the picker can offer, each with its
 * MIME name and file extensions (read by UploadUtil.getExtension).
 */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    public final String mMimeTypeName;
    public final Set<String> mExtensions;

    MimeType(String mimeTypeName, String... extensions) {
        mMimeTypeName = mimeTypeName;
        mExtensions = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(extensions)));
    }

    /** Every type, images and videos. */
    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    /** The common image types and the common video types (mp4, mov, 3gp). */
    public static Set<MimeType> ofNormal() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP, MP4, QUICKTIME, THREEGPP);
    }

    /** True when a MediaStore MIME type is this type ("image/bmp" also counts as BMP). */
    public boolean matches(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mMimeTypeName.equalsIgnoreCase(mimeType)
                || (this == BMP && "image/bmp".equalsIgnoreCase(mimeType));
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
