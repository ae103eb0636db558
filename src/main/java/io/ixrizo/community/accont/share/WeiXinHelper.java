/*
 * Shrinks a bitmap for sharing by copying it as RGB_565 and scaling it, aspect ratio kept, so its
 * longer side is at most 96 pixels.
 */
package io.ixrizo.community.accont.share;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class WeiXinHelper {
    private static final int WX_IMAGE_SIZE = 96;

    public static Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        int size = Math.max(newBitmap.getWidth(), newBitmap.getHeight());
        // Smaller images are never enlarged: a 50x30 image keeps size 50 and a scale of 1, while a
        // 400x200 image gets size 96 and a scale of 0.24, giving 96x48.
        size = Math.min(size, WX_IMAGE_SIZE);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(
                new RectF(0, 0, newBitmap.getWidth(), newBitmap.getHeight()),
                new RectF(0, 0, size, size), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(newBitmap, 0, 0,
                newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
    }
}
