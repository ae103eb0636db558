/*
 * Holds one int type for the flash keyboard refresh, set at construction.
 */
package io.ixrizo.community.event;

/**
 * 快讯点击软键盘刷新
 *
 */
public class FlashShowKeyEvent {
    public int type;

    public FlashShowKeyEvent(int type) {
        this.type = type;
    }
}
