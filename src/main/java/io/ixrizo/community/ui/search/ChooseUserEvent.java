/*
 * Holds a choose time, uid, nick and isContent flag as public mutable fields, all set by one
 * constructor.
 */
package io.ixrizo.community.ui.search;

public class ChooseUserEvent {
    public long chooseTime;
    public String uid, nick;
    public boolean isContent;

    public ChooseUserEvent(long chooseTime, String uid, String nick, boolean isContent) {
        this.chooseTime = chooseTime;
        this.uid = uid;
        this.nick = nick;
        this.isContent = isContent;
    }
}
