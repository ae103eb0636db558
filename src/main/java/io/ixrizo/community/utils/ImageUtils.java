/*
 * Returns the thumbnail URL for GIFs and for very tall images, and the view URL otherwise.
 */
package io.ixrizo.community.utils;

import io.ixrizo.community.json.ImageJson;

public class ImageUtils {

    public static String getImageUrl(ImageJson image) {
        // Float division: h=800, w=300 gives 2.67, which is above the limit, so the thumbnail is
        // returned.
        if (((float) image.h) / image.w > (2.3333333F)) {
            return image.thumb_url;
        } else if (image.isGif()) {
            return image.thumb_url;
        }
        return image.view_Url;
    }
}
