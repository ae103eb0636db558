/*
 * Avatar that uses the layout_avatar_big layout and adds an admin marker view, which ButterKnife
 * binds along with the base fields.
 */
package io.ixrizo.community.widget.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import io.ixrizo.community.R;

public class BigAvatarView extends AvatarView {

    @BindView(R.id.flag_admin) public View flag_admin;

    public BigAvatarView(@NonNull Context context) {
        super(context);
    }

    public BigAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BigAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_avatar_big;
    }

    /**
     * GONE removes the marker from the layout entirely, while VISIBLE shows it. The marker is
     * independent of the badge logic in setVType().
     */
    public void setAdmin(boolean show) {
        flag_admin.setVisibility(show ? VISIBLE : GONE);
    }
}
