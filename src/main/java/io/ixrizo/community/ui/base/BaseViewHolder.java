package io.ixrizo.community.ui.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Row holder of a HeaderAdapter: inflates or takes its row view, binds the subclass's ButterKnife
 * fields, and gets one item through bind(). The attach/detach hooks are called by adapters that
 * forward RecyclerView's window callbacks.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected Context mContext;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        // Subclasses declare @BindView fields and never bind them themselves.
        ButterKnife.bind(this, itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Shows one item; position is its index in the adapter's data list.
     */
    public void bind(T data, int position) {
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }
}
