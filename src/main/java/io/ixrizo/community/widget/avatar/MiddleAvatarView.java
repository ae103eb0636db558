/*
 * Overrides only getLayoutId, answering with the middle avatar layout resource. All three
 * constructors hand their arguments unchanged to AvatarView, and how that id is used is up to
 * AvatarView.
 */
package io.ixrizo.community.widget.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import io.ixrizo.community.R;

/**
 * Medium avatar (40dp) with its verified badge, as shown beside a post's author name.
 */
public class MiddleAvatarView extends AvatarView {

    public MiddleAvatarView(@NonNull Context context) {
        super(context);
    }

    public MiddleAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_avatar_middle;
    }
}
