/*
 * Holder for the section header rows, and the fallback for any unmatched view type. bind picks the
 * header text from the item's type: one label for the tag section, another for the user section,
 * and any other type leaves tv_tip as it was.
 */
package io.ixrizo.community.ui.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class GuideTextHolder extends BaseViewHolder<GuideFollowJson>{
    @BindView(R.id.tv_tip)
    TextView tv_tip;
    public GuideTextHolder(View itemView) {
        super(itemView);
    }
    public GuideTextHolder(ViewGroup parent, int layoutResId){
        super(parent,layoutResId);
    }

    @Override
    public void bind(GuideFollowJson item, int position) {
        if(item.type == R.layout.item_guide_text_tag){
            tv_tip.setText("热门主题");
        }else if(item.type == R.layout.item_guide_text_user){
            tv_tip.setText("热门用户");
        }
    }
}
