/*
 * Gathers the cache roots once per call in cacheDirs, then walks each one recursively, either
 * summing file lengths through sizeOf or deleting everything under it through deleteChildren. The
 * roots themselves are kept, so the folders still exist after clearing. A root that is null or
 * missing adds nothing and counts as cleared.
 */
package io.ixrizo.community.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.ixrizo.community.AppController;
import io.ixrizo.community.common.fresco.FrescoHelper;
import io.ixrizo.community.manager.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The "clear cache" setting: measures and empties what the app can rebuild, that is its cache
 * folders (internal and external), Fresco's image caches, downloaded originals of browsed images,
 * share pictures and scratch files. The work runs on the io scheduler; results arrive on the main
 * thread.
 */
public class CacheUtils {

    /**
     * Empties the caches; emits true when every file could be deleted.
     */
    public static Observable<Boolean> clearAllCache() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Skipped when Fresco was never initialized, since the image pipeline only exists
                // after Fresco.initialize.
                if (Fresco.hasBeenInitialized()) {
                    Fresco.getImagePipeline().clearCaches();
                }
                boolean ok = true;
                for (File dir : cacheDirs()) {
                    // &= rather than && keeps emptying the remaining folders after one deletion
                    // fails.
                    ok &= deleteChildren(dir);
                }
                return ok;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Total size of the caches, formatted like "0B", "512B", "12.50KB", "3.20MB".
     */
    public static Observable<String> getTotalCacheSize() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                long size = 0;
                for (File dir : cacheDirs()) {
                    size += sizeOf(dir);
                }
                return formatSize(size);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static List<File> cacheDirs() {
        Context context = AppController.getAppContext();
        PathManager paths = PathManager.instance();
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        // Null when external storage is unavailable; sizeOf and deleteChildren treat null as
        // empty.
        dirs.add(context.getExternalCacheDir());
        dirs.add(new File(FrescoHelper.imageCachePath()));
        dirs.add(new File(paths.picUrlDir()));
        dirs.add(new File(paths.pictureDir()));
        dirs.add(new File(paths.getTmpFilePath()));
        return dirs;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and that folder then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            // A missing root, or a root that is a plain file, counts as success and is left alone.
            return true;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a folder that is not empty.
                if (child.isDirectory()) {
                    ok &= deleteChildren(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // The loop always runs at least once, since bytes >= 1024. For 5,000,000 bytes it gives
        // 4882.8 KB and then 4.77 MB, so the result is "4.77MB". The unit stops at TB, so larger
        // sizes are shown as a big TB count.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
