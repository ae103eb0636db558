/*
 * Event carrying the tid of a coin whose assets need reloading.
 */
package io.ixrizo.community.ui.market.assets;

public class RefreshAssetsEvent {
    public String coin_tid;

    public RefreshAssetsEvent(String coin_tid) {
        this.coin_tid = coin_tid;
    }
}
