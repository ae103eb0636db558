/*
 * Row holder for forwarded posts that binds a cover image, a title and a description view from its
 * layout. Its bind only runs the base holder's binding, so those three views keep whatever the
 * layout or an earlier bind put in them.
 */
package io.ixrizo.community.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.widget.WebImageView;

public class PostForwardHolder extends PostBaseHolder {

    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_description)
    TextView tv_description;


    public PostForwardHolder(View itemView) {
        super(itemView);
    }

    /**
     * Used by the factory path, where layout is the layout resource id and type is the list
     * context value; both go straight to the base holder.
     */
    public PostForwardHolder(ViewGroup parent, int layout, int type) {
        super(parent, layout, type);
    }

    @Override
    public void bind(PostJson item, int position) {
        super.bind(item, position);

    }
}
