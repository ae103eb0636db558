/*
 * Event carrying a pvt string and a title for a bonus prompt.
 */
package io.ixrizo.community.event;

/**
 * 奖励提示
 *
 */
public class BonusToastEvent {
    public String pvt;
    public String title;

    public BonusToastEvent(String pvt, String title) {
        this.pvt = pvt;
        this.title = title;
    }
}
