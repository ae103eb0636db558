package cn.melsania.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * Opens the crop screen (com.yalantis.ucrop.UCropActivity) for a picture and reads its result;
 * the result comes back to the activity's onActivityResult with request code
 * {@link #REQUEST_CROP} (69).
 */
public class Crop {

    public static final int REQUEST_CROP = UCrop.REQUEST_CROP;

    private Crop() {
    }

    /**
     * @param activity    receives the result in onActivityResult, request code {@link #REQUEST_CROP}
     * @param source      picture to crop
     * @param destination where the cropped JPEG is written
     * @param maxSize     largest width and height of the result in px (e.g. the screen width)
     * @param title       title of the crop screen
     * @param aspectX     crop frame aspect ratio, width part
     * @param aspectY     crop frame aspect ratio, height part
     */
    public static void crop(Activity activity, Uri source, Uri destination, int maxSize, String title,
                            int aspectX, int aspectY) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(title);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        UCrop uCrop = UCrop.of(source, destination).withOptions(options);
        if (aspectX > 0 && aspectY > 0) {
            uCrop.withAspectRatio(aspectX, aspectY);
        }
        if (maxSize > 0) {
            uCrop.withMaxResultSize(maxSize, maxSize);
        }
        uCrop.start(activity, REQUEST_CROP);
    }

    /** URI of the cropped picture in the crop screen's result, or null if there is none. */
    public static Uri getOutput(Intent result) {
        return result == null ? null : UCrop.getOutput(result);
    }
}
