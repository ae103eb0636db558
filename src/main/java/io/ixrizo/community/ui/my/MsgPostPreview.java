package io.ixrizo.community.ui.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

/**
 * Fills the preview on the right of a message row (likes, comments) from the post it is about: the
 * first image of the post, or of its link card for link posts (types 1 and 3), else its text.
 */
final class MsgPostPreview {

    private MsgPostPreview() {
    }

    static void show(PostJson post, WebImageView cover, TextView text, PostCommentSpanUtil spanUtil) {
        if (post == null) {
            cover.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            return;
        }
        String image = null;
        boolean link = post.type == 1 || post.type == 3;
        if (!link && post.imgs != null && !post.imgs.isEmpty()) {
            image = post.imgs.get(0).thumb_url;
        } else if (post.card != null && post.card.img_infos != null && !post.card.img_infos.isEmpty()) {
            image = post.card.img_infos.get(0).thumb_url;
        }
        if (!TextUtils.isEmpty(image)) {
            cover.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            cover.setImageURI(image);
            return;
        }
        String words = post.text;
        if (TextUtils.isEmpty(words) && post.card != null) {
            words = post.card.title;
        }
        if (TextUtils.isEmpty(words)) {
            words = post.title;
        }
        cover.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        text.setText(TextUtils.isEmpty(words) ? "[图片]" : spanUtil.changeText(text.getContext(), words, null));
    }
}
