package com.umeng.socialize.media;

/**
 * Stand-in for UMeng Share's UMWeb (share-core): a web card, a link with title, description and
 * thumbnail.
 */
public class UMWeb extends BaseMediaObject {

    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
