/*
 * Avatar that uses the layout_avatar_small layout, with a switch between two square image sizes.
 * Only the image's size changes; the badge keeps its own size.
 */
package io.ixrizo.community.widget.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

public class SmallAvatarView extends AvatarView {

    public SmallAvatarView(@NonNull Context context) {
        super(context);
    }

    public SmallAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_avatar_small;
    }

    /**
     * true makes the image 24 dp square and false makes it 32 dp square; the height copies the
     * width. The cast needs the image's parent to give it FrameLayout.LayoutParams, or it throws
     * ClassCastException. setLayoutParams() is called again so the view lays out with the new
     * size.
     */
    public void setSmall(boolean isSmall) {
        if (isSmall) {
            // 小
            FrameLayout.LayoutParams layoutParams = (LayoutParams) wiv_avatar.getLayoutParams();
            layoutParams.width = UIUtils.dpToPx(24.0F);
            layoutParams.height = layoutParams.width;
            wiv_avatar.setLayoutParams(layoutParams);
        } else {
            // 大
            FrameLayout.LayoutParams layoutParams = (LayoutParams) wiv_avatar.getLayoutParams();
            layoutParams.width = UIUtils.dpToPx(32.0F);
            layoutParams.height = layoutParams.width;
            wiv_avatar.setLayoutParams(layoutParams);
        }
    }
}
