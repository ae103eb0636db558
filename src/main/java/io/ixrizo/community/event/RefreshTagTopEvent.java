package io.ixrizo.community.event;

/**
 * 刷新标签置顶
 *
 */
public class RefreshTagTopEvent {
}
