package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for Matisse's ImageEngine: how the picker's preview loads an animated image. The app
 * passes its own (cn.melsania.image.loader.FrescoEngine) through SelectionCreator.imageEngine.
 */
public interface ImageEngine {

    /** Loads the GIF at uri into imageView, resized to resizeX x resizeY pixels. */
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
