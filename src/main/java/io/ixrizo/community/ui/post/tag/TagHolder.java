/*
 * Binds one tag row with its name and post count. A click posts a TagSelectEvent carrying that tag
 * to the default EventBus, so the screen that picks tags learns of it without a direct reference.
 */
package io.ixrizo.community.ui.post.tag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.TagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class TagHolder extends BaseViewHolder<TagJson> {
    @BindView(R.id.view_line)
    View line;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.tv_count)
    TextView tv_count;

    public TagHolder(View itemView) {
        super(itemView);
    }

    public TagHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void bind(final TagJson item, int position) {
        tv_tag.setText(item.name);
        // The count is joined with a fixed suffix; for example, post_num 12 shows "12个帖子".
        tv_count.setText(item.post_num + "个帖子");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TagSelectEvent(item));
            }
        });
    }
}
