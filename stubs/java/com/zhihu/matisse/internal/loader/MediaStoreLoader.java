/*
 * Queries the MediaStore files table once, for image rows, video rows or both depending on which
 * kinds the requested types include, sorted by modification date with the newest first. It then
 * keeps only rows that have a path, a positive size and a MIME type matching one of the types, and
 * builds a ResultItem for each with an image or video content URI.
 */
package com.zhihu.matisse.internal.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the Matisse picker: lists the device's images and videos from the
 * MediaStore files table, newest first, keeping those of the requested MIME types.
 */
public final class MediaStoreLoader {

    static final String COLUMN_DURATION = "duration";

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.SIZE,
            COLUMN_DURATION,
    };

    private MediaStoreLoader() {
    }

    /** Throws SecurityException when the app may not read external storage. */
    public static List<ResultItem> load(ContentResolver resolver, Set<MimeType> types) {
        boolean images = false;
        boolean videos = false;
        for (MimeType type : types) {
            images |= MimeType.isImage(type.mMimeTypeName);
            videos |= MimeType.isVideo(type.mMimeTypeName);
        }
        List<String> mediaTypes = new ArrayList<>();
        if (images) {
            mediaTypes.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if (videos) {
            mediaTypes.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        List<ResultItem> items = new ArrayList<>();
        // An empty type set returns an empty list and never queries.
        if (mediaTypes.isEmpty()) {
            return items;
        }
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + (mediaTypes.size() > 1 ? " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" : "");
        Uri table = MediaStore.Files.getContentUri("external");
        Cursor cursor = resolver.query(table, PROJECTION, selection,
                mediaTypes.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String mime = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
                String path = getString(cursor, MediaStore.MediaColumns.DATA);
                long size = getLong(cursor, MediaStore.MediaColumns.SIZE);
                if (path == null || size <= 0 || !accepts(types, mime)) {
                    continue;
                }
                long id = getLong(cursor, MediaStore.Files.FileColumns._ID);
                Uri base = MimeType.isVideo(mime)
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ResultItem item = new ResultItem(id, path, mime, ContentUris.withAppendedId(base, id),
                        (int) getLong(cursor, MediaStore.MediaColumns.WIDTH),
                        (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT));
                item.size = size;
                item.duration = getLong(cursor, COLUMN_DURATION);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private static boolean accepts(Set<MimeType> types, String mime) {
        for (MimeType type : types) {
            if (type.matches(mime)) {
                return true;
            }
        }
        return false;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
