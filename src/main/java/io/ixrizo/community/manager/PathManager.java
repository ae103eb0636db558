package io.ixrizo.community.manager;

import android.content.Context;
import android.os.Environment;

import io.ixrizo.community.AppController;

import java.io.File;

/**
 * The app's storage folders. Everything lives under one top folder: the app's external files
 * folder when external storage is mounted, else its internal files folder. Pictures the user
 * saves go to the public Pictures/ixrizo folder when it can be written. Each getter creates its
 * folder on demand. Folders returned as String end with a separator, so callers append file
 * names directly.
 */
public class PathManager {

    private static final String kPublicPicFolder = "ixrizo";

    private static PathManager sInstance;

    public static synchronized PathManager instance() {
        if (sInstance == null) {
            sInstance = new PathManager();
        }
        return sInstance;
    }

    private PathManager() {
    }

    /**
     * The top folder, ending with a separator; Fresco's disk cache sits in it (image_cache).
     */
    public String getTopDir() {
        return withSeparator(topDir());
    }

    /**
     * Cached data files (feed lists and the like).
     */
    public String dataDir() {
        return withSeparator(subDir("data"));
    }

    /**
     * Originals of browsed images, downloaded by URL.
     */
    public String picUrlDir() {
        return withSeparator(subDir("pic_url"));
    }

    /**
     * Pictures made for sharing (posters, cards) before they are handed to a share target.
     */
    public String pictureDir() {
        return withSeparator(subDir("picture"));
    }

    /**
     * Pictures the user keeps (saved posters, the splash ad): the public Pictures/ixrizo folder
     * when it can be created and written, else save_pic under the top folder.
     */
    public String getSavePicDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File pub = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), kPublicPicFolder);
            if (ensure(pub) && pub.canWrite()) {
                return withSeparator(pub);
            }
        }
        return withSeparator(subDir("save_pic"));
    }

    /**
     * Scratch files (crop targets, upload samples, card images).
     */
    public String getTmpFilePath() {
        return withSeparator(subDir("tmp"));
    }

    /**
     * Downloaded installers.
     */
    public File appDir() {
        return subDir("download");
    }

    private File topDir() {
        Context context = AppController.getAppContext();
        File top = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            top = context.getExternalFilesDir(null);
        }
        if (top == null || !ensure(top)) {
            top = context.getFilesDir();
        }
        ensure(top);
        return top;
    }

    private File subDir(String name) {
        File dir = new File(topDir(), name);
        ensure(dir);
        return dir;
    }

    private static boolean ensure(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    private static String withSeparator(File dir) {
        String path = dir.getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
