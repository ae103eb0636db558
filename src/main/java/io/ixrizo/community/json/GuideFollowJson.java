/*
 * Extends the tag record with a row layout id and user and follow flags.
 */
package io.ixrizo.community.json;

import io.ixrizo.community.R;

public class GuideFollowJson extends BaseTagJson {
    /**
     * item layout
     */
    public int type = R.layout.item_guide_item;

    public boolean isUser = false;

    public boolean isFollow = true;
}
