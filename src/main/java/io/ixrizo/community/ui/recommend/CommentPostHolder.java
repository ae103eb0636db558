/*
 * Extends the common post row for use under comments. After the parent binds, it pads rows that
 * have no tags and makes a row tap hide the soft keyboard. For type 4 posts with price ticks, it
 * shows a FlashMarketView in place of the tag row.
 */
package io.ixrizo.community.ui.recommend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.chart.FlashMarketView;

public class CommentPostHolder extends PostCommonHolder {

    @BindView(R.id.marketView)
    FlashMarketView marketView;

    public CommentPostHolder(View itemView) {
        super(itemView);
    }

    public CommentPostHolder(ViewGroup parent, int layoutResId, int type) {
        super(parent, layoutResId, type);
    }

    @Override
    public void bind(final PostJson item, int position) {
        super.bind(item, position);
        if (item.tags == null || item.tags.isEmpty()) {
            // Only the bottom padding changes, to 15dp; the other three sides keep their current
            // values.
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), UIUtils.dpToPx(15));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the row's context to be an Activity.
                UIUtils.hideSoftInput((Activity) itemView.getContext());
            }
        });

        // type 4: post with market price chart
        if (item.price_ticks != null && item.price_ticks.price_ticks != null && item.type == 4) {
            // Both price_ticks levels must be non-null and the type must be 4; otherwise the chart
            // stays hidden.
            marketView.setVisibility(View.VISIBLE);
            marketView.setPost(item);
            ll_tags.setVisibility(View.GONE);
        } else {
            // super.bind has already set the tag row from the post's tags.
            marketView.setVisibility(View.GONE);
        }
    }


}
