/*
 * Extends the base tag model with a type field preset to the tag item layout resource.
 */
package io.ixrizo.community.json;

import io.ixrizo.community.R;

public class TagJson extends BaseTagJson {
    public int type = R.layout.item_tag_item;//用于区分Holder类型
}
