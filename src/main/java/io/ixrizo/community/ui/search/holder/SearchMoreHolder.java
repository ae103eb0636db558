/*
 * Binds the "see more" row at the end of a search section: the label is chosen by comparing
 * item.type with R.layout.item_search_more, and a tap posts a SearchMoreEvent carrying that same
 * type on the default EventBus, so its subscriber learns which section was tapped.
 */
package io.ixrizo.community.ui.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.search.SearchJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.search.SearchMoreEvent;

import org.greenrobot.eventbus.EventBus;

public class SearchMoreHolder extends BaseViewHolder<SearchJson> {
    @BindView(R.id.tv_more)
    TextView tv_more;

    public SearchMoreHolder(View itemView) {
        super(itemView);
    }

    public SearchMoreHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void bind(final SearchJson item, int position) {
        // Any type other than item_search_more gets the second label.
        if (item.type == R.layout.item_search_more) {
            tv_more.setText("查看更多相关话题");
        } else {
            tv_more.setText("查看更多相关用户");
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SearchMoreEvent(item.type));
            }
        });
    }
}
