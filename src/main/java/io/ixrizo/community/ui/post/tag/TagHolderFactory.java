/*
 * Picks the view holder class and layout for a tag list row type.
 */
package io.ixrizo.community.ui.post.tag;

import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.TagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class TagHolderFactory {
    public static BaseViewHolder generateViewHolder(ViewGroup parent, int type) {
        BaseViewHolder<TagJson> holder;
        // A row type may be either a custom code or a layout id. Both 102 and item_tag_recent give
        // a title holder, and both 101 and item_tag_item give a tag row.
        switch (type) {
            // 102: section title row
            case 102:
            case R.layout.item_tag_recent:
                holder = new TagTipHolder(parent, R.layout.item_tag_recent);
                break;
            // 101: first tag row under a title
            case 101:
            case R.layout.item_tag_item:
                holder = new TagHolder(parent, R.layout.item_tag_item);
                break;
            // Any other type falls back to the plain tag row.
            default:
                holder = new TagHolder(parent, R.layout.item_tag_item);
                break;
        }
        return holder;
    }
}
