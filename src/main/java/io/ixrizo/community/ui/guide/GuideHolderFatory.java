/*
 * Maps the layout resource id used as the view type to a holder built from that layout. Both
 * follow-item layouts share GuideItemHolder, and any id not matched, including the two header text
 * layouts, falls through to GuideTextHolder.
 */
package io.ixrizo.community.ui.guide;

import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class GuideHolderFatory {
    public static BaseViewHolder generateViewHolder(ViewGroup parent, int layoutResId){
        BaseViewHolder<GuideFollowJson> viewHolder;
        switch (layoutResId){
            case R.layout.item_guide_item:
            case R.layout.item_guide_user_item:
                viewHolder =  new GuideItemHolder(parent,layoutResId);
                break;
            case R.layout.item_guide_title:
                viewHolder =  new GuideTitleHolder(parent,layoutResId);
                break;
            case R.layout.item_guide_margin:
                viewHolder =  new GuideMarginHolder(parent,layoutResId);
                break;
            default:
                viewHolder =  new GuideTextHolder(parent,layoutResId);
                break;
        }
        return viewHolder;
    }
}
