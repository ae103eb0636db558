package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng Share's SHARE_MEDIA (share-core): the share targets the app offers, WeChat
 * friend, WeChat Moments and QQ.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
