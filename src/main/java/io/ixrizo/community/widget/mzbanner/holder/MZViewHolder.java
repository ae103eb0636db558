/*
 * Holder contract: createView builds an item's view from a context, and onBind fills it with the
 * data for a given position.
 */
package io.ixrizo.community.widget.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {

    /**
     * 创建View
     */
    View createView(Context context);

    /**
     * 绑定数据
     */
    void onBind(Context context, int position, T data);
}
