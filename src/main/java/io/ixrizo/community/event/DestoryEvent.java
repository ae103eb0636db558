/*
 * Holds one int type, set by the constructor and publicly writable.
 */
package io.ixrizo.community.event;

/**
 * 销毁事件
 *
 */
public class DestoryEvent {
    public int type;

    public DestoryEvent(int type) {
        this.type = type;
    }
}
