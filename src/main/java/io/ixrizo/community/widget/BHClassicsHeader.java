/*
 * Classic pull-down header for SmartRefreshLayout that only forwards its three constructors to
 * ClassicsHeader and adds no behavior of its own.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class BHClassicsHeader extends ClassicsHeader {
    public BHClassicsHeader(Context context) {
        super(context);
    }

    public BHClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BHClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
