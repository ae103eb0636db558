/*
 * Holder for the spacer row at the end of the guide list; bind does nothing because the row
 * carries no data and only its layout is shown.
 */
package io.ixrizo.community.ui.guide;

import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class GuideMarginHolder extends BaseViewHolder<GuideFollowJson> {
    public GuideMarginHolder(View itemView) {
        super(itemView);
    }
    public GuideMarginHolder(ViewGroup parent, int layoutResId){
        super(parent,layoutResId);
    }
    @Override
    public void bind(GuideFollowJson item, int position) {

    }
}
