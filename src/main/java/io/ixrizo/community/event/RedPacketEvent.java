/*
 * Wraps one RedPacket object so it can travel as a single event value.
 */
package io.ixrizo.community.event;

import io.ixrizo.community.json.reward.RedPacket;

/**
 * 红包事件
 *
 */
public class RedPacketEvent {
    public RedPacket redPacket;

    public RedPacketEvent(RedPacket redPacket) {
        this.redPacket = redPacket;
    }
}
