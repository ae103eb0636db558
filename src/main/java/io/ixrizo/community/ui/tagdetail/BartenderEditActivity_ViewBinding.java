/*
 * Binds BartenderEditActivity's view fields and click handlers to a view tree and releases them in
 * unbind. The constructor looks up each view by id and fails if a required one is missing. It
 * attaches debouncing click listeners that call onClickSave, onClickPicSelect and onBackPressed.
 * The three clicked views are kept so unbind can detach their listeners. unbind nulls every bound
 * field and the target, so a second call throws.
 */
package io.ixrizo.community.ui.tagdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.WebImageView;

public class BartenderEditActivity_ViewBinding<T extends BartenderEditActivity> implements Unbinder {
    /**
     * Activity whose fields are filled; null after unbind, which marks the bindings as cleared.
     */
    protected T target;

    private View topicSaveView;
    private View backView;
    private View picSelectView;

    @UiThread
    public BartenderEditActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.topic_title = Utils.findRequiredViewAsType(source, R.id.topic_title, "field 'topic_title'", TextView.class);
        // The save view is both a field and a click target, so it is looked up once, then cast and
        // given a listener.
        View view = Utils.findRequiredView(source, R.id.topic_save, "field 'topic_save' and method 'onClickSave'");
        target.topic_save = Utils.castView(view, R.id.topic_save, "field 'topic_save'", TextView.class);
        topicSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickSave();
            }
        });

        target.icon_edit = Utils.findRequiredViewAsType(source, R.id.icon_edit, "field 'icon_edit'", ImageView.class);
        target.icon_source = Utils.findRequiredViewAsType(source, R.id.icon_source, "field 'icon_source'", WebImageView.class);

        view = Utils.findRequiredView(source, R.id.btn_pic_select, "field 'btn_pic_select' and method 'onClickPicSelect'");
        target.btn_pic_select = Utils.castView(view, R.id.btn_pic_select, "field 'btn_pic_select'", FrameLayout.class);
        picSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPicSelect();
            }
        });

        target.btn_des = Utils.findRequiredViewAsType(source, R.id.btn_des, "field 'btn_des'", EditText.class);

        // The back view is only a click target and sets no field on the activity.
        view = Utils.findRequiredView(source, R.id.back, "method 'onBackPressed'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackPressed();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, since every reference below is already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.topic_title = null;
        target.topic_save = null;
        target.icon_edit = null;
        target.icon_source = null;
        target.btn_pic_select = null;
        target.btn_des = null;

        // Listeners are removed before the references are dropped, so the views no longer hold a
        // callback into the activity.
        topicSaveView.setOnClickListener(null);
        topicSaveView = null;
        picSelectView.setOnClickListener(null);
        picSelectView = null;
        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
