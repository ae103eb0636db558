/*
 * Holds a tag object for a receiver to redraw a header from; the reference is stored as passed,
 * without a copy.
 */
package io.ixrizo.community.ui.tagdetail;

import io.ixrizo.community.json.BaseTagJson;

/**
 * 更新市场专属tag标题（通知）
 */

public class RefreshMarketTagHeaderEvent {
    public BaseTagJson tag;
    public RefreshMarketTagHeaderEvent(BaseTagJson tag) {
        this.tag = tag;
    }
}
