package com.umeng.socialize.media;

/**
 * Stand-in for UMeng Share's BaseMediaObject (share-core): what every shared item carries, a
 * title, a description and a thumbnail.
 */
public abstract class BaseMediaObject {

    private String title;
    private String description;
    private UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
