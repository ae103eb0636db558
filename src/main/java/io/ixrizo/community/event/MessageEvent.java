/*
 * Wraps a single int msg code, set by the constructor and publicly writable.
 */
package io.ixrizo.community.event;

/**
 * 消息事件
 *
 */
public class MessageEvent {

    public int msg;

    public MessageEvent(int msg){
        this.msg=msg;
    }
}
