/*
 * Holder for the title row at the top of the guide list; bind is empty because the row's content
 * comes wholly from its layout.
 */
package io.ixrizo.community.ui.guide;

import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class GuideTitleHolder extends BaseViewHolder<GuideFollowJson> {
    public GuideTitleHolder(View itemView) {
        super(itemView);
    }
    public GuideTitleHolder(ViewGroup parent, int layoutResId){
        super(parent,layoutResId);
    }
    @Override
    public void bind(GuideFollowJson item, int position) {

    }
}
