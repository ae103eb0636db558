/*
 * Holds a Bitmap and a File side by side in public fields.
 */
package io.ixrizo.community.bean;

import android.graphics.Bitmap;

import java.io.File;

public class FileInfo {
    public Bitmap bitmap;
    public File file;
}
