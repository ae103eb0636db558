package io.ixrizo.community.event;

/**
 * 空投刷新
 *
 */
public class AirdropRefreshEvent {
}
