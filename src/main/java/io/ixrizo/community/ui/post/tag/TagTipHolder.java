/*
 * Binds a section title row, choosing the label from the row's type value.
 */
package io.ixrizo.community.ui.post.tag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.TagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class TagTipHolder extends BaseViewHolder<TagJson> {

    @BindView(R.id.tv_tip)
    TextView tv_tip;
    public TagTipHolder(View itemView) {
        super(itemView);
    }

    public TagTipHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }
    @Override
    public void bind(final TagJson item, int position) {
        // The item_tag_recent layout id gives the recent label, and 102 gives the hot label. Any
        // other type leaves whatever text the view already shows.
        if(item.type == R.layout.item_tag_recent){
            tv_tip.setText("最近使用");
        }else if(item.type == 102){
            tv_tip.setText("热门主题");
        }
    }


}
