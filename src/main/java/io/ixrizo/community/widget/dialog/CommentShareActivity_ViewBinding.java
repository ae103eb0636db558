/*
 * Binds the views of a CommentShareActivity's layout to its fields, and later clears them. The
 * constructor looks up each view by resource id under source and writes it into a field of target.
 * Most lookups also check the view's class; ll_container, layout_sheet_dialog and fl_code are kept
 * as plain View. unbind sets every one of those fields back to null and then drops the target
 * reference. The expected order is one construction followed by exactly one unbind.
 */
package io.ixrizo.community.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.post.CommentMultiDraweeView;

public class CommentShareActivity_ViewBinding<T extends CommentShareActivity> implements Unbinder {
    /**
     * Set by the constructor and held until unbind; null here means the bindings are already
     * cleared.
     */
    protected T target;

    @UiThread
    public CommentShareActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Utils.findRequiredView fails, with the quoted field description in its message, when
        // source has no view with this id. The whole binding then stops part way, leaving later
        // fields unset.
        target.ll_container = Utils.findRequiredView(source, R.id.ll_container, "field 'll_container'");
        // findRequiredViewAsType also fails if the found view is not an instance of the given
        // class. A layout change to another widget type shows up here rather than as a cast error
        // later.
        target.iv_share_top = Utils.findRequiredViewAsType(source, R.id.iv_share_top, "field 'iv_share_top'", ImageView.class);
        target.wiv_avatar = Utils.findRequiredViewAsType(source, R.id.wiv_avatar, "field 'wiv_avatar'", WebImageView.class);
        target.iv_v = Utils.findRequiredViewAsType(source, R.id.iv_v, "field 'iv_v'", ImageView.class);
        target.iv_share_banner = Utils.findRequiredViewAsType(source, R.id.iv_share_banner, "field 'iv_share_banner'", ImageView.class);
        target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
        target.ll_medal = Utils.findRequiredViewAsType(source, R.id.ll_medal, "field 'll_medal'", LinearLayout.class);
        target.tv_comment_like_count = Utils.findRequiredViewAsType(source, R.id.tv_comment_like_count, "field 'tv_comment_like_count'", TextView.class);
        target.iv_comment_good = Utils.findRequiredViewAsType(source, R.id.iv_comment_good, "field 'iv_comment_good'", ImageView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
        target.tv_post_nick = Utils.findRequiredViewAsType(source, R.id.tv_post_nick, "field 'tv_post_nick'", TextView.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ScrollView.class);
        target.wiv_cover = Utils.findRequiredViewAsType(source, R.id.wiv_cover, "field 'wiv_cover'", WebImageView.class);
        target.tv_post_content = Utils.findRequiredViewAsType(source, R.id.tv_post_content, "field 'tv_post_content'", TextView.class);
        target.layout_sheet_dialog = Utils.findRequiredView(source, R.id.layout_sheet_dialog, "field 'layout_sheet_dialog'");
        target.share_container = Utils.findRequiredViewAsType(source, R.id.share_container, "field 'share_container'", LinearLayout.class);
        target.tv_cancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
        target.multiImgView = Utils.findRequiredViewAsType(source, R.id.multiImgView, "field 'multiImgView'", CommentMultiDraweeView.class);
        target.fl_code = Utils.findRequiredView(source, R.id.fl_code, "field 'fl_code'");
        target.iv_code = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'iv_code'", ImageView.class);
        target.iv_bottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom, "field 'iv_bottom'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy is used so the null check and every field reset act on the same target
        // object.
        T target = this.target;
        // A second unbind call finds target already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ll_container = null;
        target.iv_share_top = null;
        target.wiv_avatar = null;
        target.iv_v = null;
        target.iv_share_banner = null;
        target.tv_nick = null;
        target.ll_medal = null;
        target.tv_comment_like_count = null;
        target.iv_comment_good = null;
        target.tv_content = null;
        target.tv_post_nick = null;
        target.root = null;
        target.wiv_cover = null;
        target.tv_post_content = null;
        target.layout_sheet_dialog = null;
        target.share_container = null;
        target.tv_cancel = null;
        target.multiImgView = null;
        target.fl_code = null;
        target.iv_code = null;
        target.iv_bottom = null;

        // Dropping the reference lets the activity be collected and makes any later unbind fail
        // fast.
        this.target = null;
    }
}
