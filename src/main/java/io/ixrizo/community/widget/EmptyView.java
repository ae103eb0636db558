/*
 * Frame that inflates layout_empty into itself and switches between an empty panel and an error
 * panel with a refresh button. Each constructor calls init, which inflates the layout from
 * getLayoutId and binds the four views, so any layout returned there must contain those ids.
 * showError stores the listener that a refresh tap calls; showEmpty leaves that listener in place.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.ixrizo.community.R;

public class EmptyView extends FrameLayout {

    @BindView(R.id.ll_empty)
    View ll_empty;

    @BindView(R.id.ll_error)
    View ll_error;

    @BindView(R.id.tv_text)
    TextView tv_text;

    @BindView(R.id.tv_refresh)
    TextView tv_refresh;

    private OnErrorClickListener listener;

    public EmptyView(@NonNull Context context) {
        super(context);
        init();
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with this as parent, so the layout's views become children of this frame.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        ButterKnife.bind(this);
    }

    public int getLayoutId() {
        return R.layout.layout_empty;
    }

    public void showEmpty() {
        ll_empty.setVisibility(VISIBLE);
        ll_error.setVisibility(GONE);
        // Default text; use showEmpty(String) for custom text.
        tv_text.setText("这里空仓了~");
    }

    public void showError(OnErrorClickListener listener) {
        // Replaces any earlier listener; a null listener makes refresh taps do nothing.
        this.listener = listener;
        ll_empty.setVisibility(GONE);
        ll_error.setVisibility(VISIBLE);

    }

    public void showEmpty(String tipText) {
        ll_empty.setVisibility(VISIBLE);
        ll_error.setVisibility(GONE);
        tv_text.setText(tipText);
    }

    @OnClick(R.id.tv_refresh)
    public void onClick(View view) {
        if (listener != null) {
            listener.onErrorClick();
        }
    }

    public interface OnErrorClickListener {
        public void onErrorClick();
    }
}
