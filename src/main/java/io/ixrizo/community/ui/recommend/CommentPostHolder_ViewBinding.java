/*
 * Adds the marketView lookup on top of the parent binding for CommentPostHolder rows.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.chart.FlashMarketView;

public class CommentPostHolder_ViewBinding<T extends CommentPostHolder> extends PostCommonHolder_ViewBinding<T> {

    @UiThread
    public CommentPostHolder_ViewBinding(T target, View source) {
        super(target, source);
        target.marketView = Utils.findRequiredViewAsType(source, R.id.marketView, "field 'marketView'", FlashMarketView.class);
    }

    @Override
    public void unbind() {
        // The target is taken before super.unbind so marketView can still be cleared if the
        // parent's unbind nulls this.target, as PostBaseHolder_ViewBinding's does.
        T target = this.target;
        super.unbind();
        target.marketView = null;
    }
}
