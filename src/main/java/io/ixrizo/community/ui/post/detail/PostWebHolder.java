/*
 * Binds a link post: the base holder fills the common post fields, then a LinkPostContentView is
 * created on first bind, placed under the container's other children, and loaded with the card
 * URL. Each load callback posts a LoadCompleteEvent. A false result hides the content view but
 * keeps its space. destory releases the WebView and must be called when the holder is discarded.
 */
package io.ixrizo.community.ui.post.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.post.event.LoadCompleteEvent;
import io.ixrizo.community.ui.recommend.PostBaseHolder;

import org.greenrobot.eventbus.EventBus;

public class PostWebHolder extends PostBaseHolder {
    @BindView(R.id.link_content_container)
    FrameLayout frameLayout;
    @BindView(R.id.iv_quot)
    ImageView iv_quot;

    LinkPostContentView linkPostContentView;

    public PostWebHolder(View itemView) {
        super(itemView);
    }

    public PostWebHolder(ViewGroup parent, int layout, int mode) {
        super(parent, layout, mode);
    }

    public void destory() {
        if (linkPostContentView != null) {
            linkPostContentView.destroy();
        }
    }

    @Override
    public void bind(PostJson item, final int position) {
        super.bind(item, position);
        // Only ever shows the quote icon; an empty text leaves its visibility as the layout or an
        // earlier bind set it.
        if (!TextUtils.isEmpty(item.text)) {
            iv_quot.setVisibility(View.VISIBLE);
        }

        // Created only once per holder, so later binds with other posts keep showing the first
        // post's page.
        if (linkPostContentView == null) {
            linkPostContentView = new LinkPostContentView(itemView.getContext());
            // Index 0 places the view beneath the container's other children.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.addView(linkPostContentView, 0, layoutParams);
            linkPostContentView.load(item.card.url, item, new LinkPostContentView.LoadCompleteListener() {
                @Override
                public void onLinkPostLoadComplete(boolean onComplete) {
                    // Posted on every callback, whether the load succeeded or failed.
                    EventBus.getDefault().post(new LoadCompleteEvent());
                    if (!onComplete) {
                        // INVISIBLE rather than GONE, so the space the view takes in the layout is
                        // kept.
                        linkPostContentView.setVisibility(View.INVISIBLE);
                    }

                }
            });
        }
    }


}
