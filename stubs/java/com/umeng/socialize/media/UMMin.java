package com.umeng.socialize.media;

/**
 * Stand-in for UMeng Share's UMMin (share-core): a WeChat mini-program card, with a fallback web
 * page URL, the mini-program's user name (its id) and the page path to open.
 */
public class UMMin extends BaseMediaObject {

    private final String webUrl;
    private String path;
    private String userName;

    /** {@code webUrl} is the page shown where mini-programs are not supported. */
    public UMMin(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
