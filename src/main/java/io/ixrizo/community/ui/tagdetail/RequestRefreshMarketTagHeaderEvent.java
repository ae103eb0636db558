/*
 * Carries only the id of the tag whose header is asked to be refreshed.
 */
package io.ixrizo.community.ui.tagdetail;

/**
 * 请求更新市场专属tag更新标题（通知）
 */

public class RequestRefreshMarketTagHeaderEvent {
    public String tid;
    public RequestRefreshMarketTagHeaderEvent(String tid) {
        this.tid = tid;
    }
}
