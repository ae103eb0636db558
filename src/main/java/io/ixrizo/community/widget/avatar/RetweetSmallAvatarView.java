/*
 * Overrides only getLayoutId, answering with the small repost avatar layout resource. The three
 * constructors pass their arguments unchanged to AvatarView, which decides how that layout id is
 * used.
 */
package io.ixrizo.community.widget.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import io.ixrizo.community.R;

/**
 * Tiny avatar (20dp) with its verified badge, shown beside the original author in the repost composer.
 */
public class RetweetSmallAvatarView extends AvatarView {

    public RetweetSmallAvatarView(@NonNull Context context) {
        super(context);
    }

    public RetweetSmallAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RetweetSmallAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_avatar_retweet_small;
    }
}
