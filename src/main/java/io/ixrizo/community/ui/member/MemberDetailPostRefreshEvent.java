/*
 * Empty marker event; receiving it makes the member post list refetch.
 */
package io.ixrizo.community.ui.member;

/**
 * 帖子置顶状态变化后发送，通知刷新帖子列表
 */
public class MemberDetailPostRefreshEvent {

    public MemberDetailPostRefreshEvent(){

    }
}
