/*
 * Sets a section heading's text from the row's type: the two section layout ids and the value 101
 * each map to a fixed label.
 */
package io.ixrizo.community.ui.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.search.SearchJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class SearchTitleHolder extends BaseViewHolder<SearchJson> {
    @BindView(R.id.tv_title)
    TextView tv_title;

    public SearchTitleHolder(View itemView) {
        super(itemView);
    }

    public SearchTitleHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void bind(SearchJson item, int position) {
        // A type outside these three cases leaves the text unchanged, which in a reused holder can
        // be an earlier row's heading.
        switch (item.type) {
            case R.layout.item_search_title:
                tv_title.setText("话题");
                break;
            case R.layout.item_search_post_title:
                tv_title.setText("帖子");
                break;
            // user section title
            case 101:
                tv_title.setText("用户");
                break;
        }
    }
}
