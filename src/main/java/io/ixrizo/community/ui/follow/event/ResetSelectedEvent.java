package io.ixrizo.community.ui.follow.event;

/**
 * 清空已选
 */
public class ResetSelectedEvent {

}
