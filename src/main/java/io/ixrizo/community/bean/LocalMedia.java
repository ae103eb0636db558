package io.ixrizo.community.bean;

import com.zhihu.matisse.ResultItem;

/**
 * A picked photo or video on the device, as the post editor keeps it. It is a ResultItem (path,
 * mimeType, width, height come from there, not redeclared) because the editor hands these items
 * to Uploader, which reads them as ResultItems; it adds the media-store id as an int and the kind.
 */
public class LocalMedia extends ResultItem {

    /** The media-store id, narrowed to int. */
    public int mediaID;

    /** Kind of media: 2 image (the default), 1 video. */
    public int type = 2;

    public LocalMedia() {
        super();
    }
}
