package cn.melsania.image.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse image engine on Fresco: the picker's preview loads GIFs through it, decoded at the
 * given size and playing when Fresco can decode animations.
 */
public class FrescoEngine implements ImageEngine {

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        FrescoDisplay.show(imageView, uri, resizeX, resizeY, 0, null, true);
    }
}
