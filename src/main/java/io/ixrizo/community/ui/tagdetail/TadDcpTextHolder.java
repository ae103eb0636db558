/*
 * Shows one title and content row like TadDcpHolder, but sets no line limit, link colour or click
 * handling on the content. The first row hides its divider.
 */
package io.ixrizo.community.ui.tagdetail;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class TadDcpTextHolder extends BaseViewHolder<ShowJson> {
    @BindView(R.id.view_line)
    View line;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_content)
    TextView tv_content;

    public TadDcpTextHolder(View itemView) {
        super(itemView);
    }

    public TadDcpTextHolder(ViewGroup parent, @LayoutRes int layout) {
        super(parent, layout);
    }

    @Override
    public void bind(ShowJson item, int position) {

        // The first row hides its divider; INVISIBLE keeps the row height the same as the others.
        if (position == 0) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        tv_title.setText(item.title);
        tv_content.setText(item.content);
    }
}
