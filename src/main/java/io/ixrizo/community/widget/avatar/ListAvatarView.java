/*
 * Avatar for list rows, using the item_like_user layout, with a count overlay (fl_count holding an
 * auto-resizing text) and an admin marker. Showing a count sets hideVTag, so the next setVType()
 * or setUser() draws the plain circle instead of the avatar and badge.
 */
package io.ixrizo.community.widget.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;

public class ListAvatarView extends AvatarView {

    @BindView(R.id.fl_count)
    public View fl_count;

    @BindView(R.id.auto_tv_count)
    public AutoResizeTextView auto_tv_count;

    @BindView(R.id.flag_admin)
    public View flag_admin;

    public ListAvatarView(@NonNull Context context) {
        super(context);
    }

    public ListAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only makes the overlay visible. setTextCountValue() does not call it, so callers need
     * both.
     */
    public void setTextCountVisibile() {
        fl_count.setVisibility(VISIBLE);
    }

    /**
     * Sets a 6 sp floor, converted to pixels, for the auto-resizing text. hideVTag takes effect
     * only on the next setVType() call, not at once.
     */
    public void setTextCountValue(String value) {
        auto_tv_count.setMinTextSize(UIUtils.spToPx(6f));
        auto_tv_count.setText(value);
        hideVTag = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_like_user;
    }

    /**
     * Same behaviour as BigAvatarView.setAdmin: GONE removes the marker from the layout.
     */
    public void setAdmin(boolean show) {
        flag_admin.setVisibility(show ? VISIBLE : GONE);
    }
}
