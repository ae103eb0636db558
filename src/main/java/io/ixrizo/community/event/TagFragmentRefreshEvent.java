package io.ixrizo.community.event;

/**
 * 标签页刷新
 *
 */
public class TagFragmentRefreshEvent {
}
