/*
 * Holds the tag id and post id that together name the post to take out of the tag.
 */
package io.ixrizo.community.ui.tagdetail;

//从tag中移除帖子（通知）
public class RemovePostFromTagEvent {

    public String tid;
    public String pid;

    public RemovePostFromTagEvent(String tid, String pid) {
        this.tid = tid;
        this.pid = pid;
    }
}
