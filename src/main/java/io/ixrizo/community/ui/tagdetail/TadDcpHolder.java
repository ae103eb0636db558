/*
 * Shows one title and content row of a tag description list and makes content that contains a link
 * open when tapped. bind hides the divider on the first row and limits the content to one line. It
 * picks the text color and click behaviour by whether the content contains "http" or "HTTP".
 */
package io.ixrizo.community.ui.tagdetail;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.webview.WebActivity;

public class TadDcpHolder extends BaseViewHolder<ShowJson> {
    @BindView(R.id.view_line)
    View line;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_content)
    TextView tv_content;

    public TadDcpHolder(View itemView) {
        super(itemView);
    }

    public TadDcpHolder(ViewGroup parent, @LayoutRes int layout) {
        super(parent, layout);
    }

    @Override
    public void bind(final ShowJson item, int position) {

        // The first row hides its divider so no line shows above it; INVISIBLE keeps the row
        // height the same as the others.
        if (position == 0) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        tv_title.setText(item.title);
        tv_content.setText(item.content);
        tv_content.setMaxLines(1);
        // This is a substring match anywhere in the text, not a prefix test, and only these two
        // casings count, so "Http" alone is not treated as a link.
        boolean hasLink = item.content.contains("http") || item.content.contains("HTTP");
        if (hasLink) {
            tv_content.setTextColor(itemView.getResources().getColor(R.color.CC_1));
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Content ending in "pdf" goes to the system viewer through ACTION_VIEW;
                    // anything else opens in the in-app WebActivity.
                    if (item.content.endsWith("pdf")) {
                        Uri uri = Uri.parse(item.content);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        itemView.getContext().startActivity(intent);
                    } else {
                        WebActivity.open(itemView.getContext(), item.content);
                    }
                }
            });
        } else {
            //区分开，有链接与无链接的使用不同颜色
            tv_content.setTextColor(itemView.getResources().getColor(R.color.CT_1));
            // Removing the listener matters because a recycled holder may still carry one from an
            // earlier row that had a link.
            tv_content.setOnClickListener(null);
        }
    }
}
