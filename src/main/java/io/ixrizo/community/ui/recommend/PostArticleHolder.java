/*
 * Binds a post that carries a link card. After the base post fields are bound, it shows or hides
 * the post text block and fills the title, description and cover from item.card. Title and
 * description are trimmed and stripped of tabs and line breaks. The description gets one or two
 * lines depending on how the title fits in the width left beside the cover.
 */
package io.ixrizo.community.ui.recommend;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.WebImageView;

public class PostArticleHolder extends PostBaseHolder {

    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_description)
    TextView tv_description;
    @BindView(R.id.ll_text)
    View ll_text;

    public PostArticleHolder(View itemView) {
        super(itemView);
    }

    public PostArticleHolder(ViewGroup parent, int layoutResId, int type) {
        super(parent, layoutResId, type);
    }

    @Override
    public void bind(PostJson item, int position) {
        super.bind(item, position);
        // ll_text is shown only when the post has its own text, so a card-only post shows no empty
        // text block.
        if (TextUtils.isEmpty(item.text)){
            ll_text.setVisibility(View.GONE);
        }else{
            ll_text.setVisibility(View.VISIBLE);
        }
        if (item.card != null) {
            String title = "";
            if (!TextUtils.isEmpty(item.card.title)){
                title = (item.card.title).trim().replace("\t","").replace("\n","").replace("\r","");
            }
            String dcp = "";
            if (!TextUtils.isEmpty(item.card.text)){
                dcp = item.card.text.trim().replace("\t","").replace("\n","").replace("\r","");
            }
            tv_title.setText(title);
            tv_description.setText(dcp);
            // The title's width budget is the screen width minus 120dp; on a 1080px screen at
            // density 3, that is 1080 - 360 = 720px.
            int titleLength = UIUtils.getScreenWidth() - UIUtils.dpToPx(120);
            Pair<Boolean, String> pair = UIUtils.truncateText(title, tv_title.getPaint(), titleLength, 1, "");
            // When truncateText returns true as the pair's first value for the one-line title
            // check, the description is limited to one line; otherwise it may use two.
            if (pair.first) {
                tv_description.setMaxLines(1);
            } else {
                tv_description.setMaxLines(2);
            }
            if (item.card.img_infos != null && !item.card.img_infos.isEmpty()) {
                wiv_cover.setVisibility(View.VISIBLE);
                // Only the first image's thumbnail is shown.
                wiv_cover.setImageURI(item.card.img_infos.get(0).thumb_url);
            } else {
                wiv_cover.setVisibility(View.GONE);
            }
        } else {
            // A missing card clears the views, because a recycled holder may still show text from
            // an earlier post.
            tv_title.setText("");
            tv_description.setText("");
            wiv_cover.setVisibility(View.GONE);
        }
    }
}
