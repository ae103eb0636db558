package cn.melsania.image.loader;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Chained image request on Fresco: {@code FrescoLoader.with().url(u).resize(w, h)
 * .cornersRadius(r).placeholder(d).into(imageView)}.
 */
public class FrescoLoader {

    private String url;
    private int width;
    private int height;
    private float cornersRadius;
    private Drawable placeholder;

    private FrescoLoader() {
    }

    public static FrescoLoader with() {
        return new FrescoLoader();
    }

    /** Web URL, content/file/res URI, or a plain file path. */
    public FrescoLoader url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Decode size in px. A width or height of 0 or less (e.g. MATCH_PARENT or WRAP_CONTENT taken
     * from layout params) decodes at full size.
     */
    public FrescoLoader resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Rounds the corners by this radius in px. */
    public FrescoLoader cornersRadius(float cornersRadius) {
        this.cornersRadius = cornersRadius;
        return this;
    }

    /** Shown until the image arrives, and in its place when it fails or the URL is empty. */
    public FrescoLoader placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Starts loading into the view (a Fresco Drawee view or any ImageView); GIFs play. */
    public void into(ImageView imageView) {
        FrescoDisplay.show(imageView, toUri(url), width, height, cornersRadius, placeholder, true);
    }

    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new java.io.File(url));
        }
        return Uri.parse(url);
    }
}
