/*
 * Carries the tag picked in the asset tag search to EventBus subscribers.
 */
package io.ixrizo.community.ui.market.assets;

import io.ixrizo.community.json.BaseTagJson;

public class AssetSelectTagEvent {
    public BaseTagJson tagJson;
    public AssetSelectTagEvent(BaseTagJson tagJson) {
        super();
        this.tagJson = tagJson;
    }
}
