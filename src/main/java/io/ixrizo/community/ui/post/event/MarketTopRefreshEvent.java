/*
 * Event object with an optional pair_id and an isNeedRefresh flag; the four constructors set
 * neither, one or both, and an unset field keeps its default of null or false.
 */
package io.ixrizo.community.ui.post.event;

//行情刷新
public class MarketTopRefreshEvent {
    public boolean isNeedRefresh;

    public String pair_id;

    public MarketTopRefreshEvent() {
    }

    public MarketTopRefreshEvent(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }

    public MarketTopRefreshEvent(String pairId) {
        this.pair_id = pairId;
    }

    public MarketTopRefreshEvent(String pairId,boolean isNeedRefresh) {
        this.pair_id = pairId;
        this.isNeedRefresh = isNeedRefresh;
    }
}
