/*
 * Adds a typeface, chosen by an integer XML attribute, to AutoResizeTextView. Only the
 * constructors that receive attributes read it, so the one-argument constructor keeps the default
 * typeface.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.TypeFaceInstances;

public class AutoResizeFontTextView extends AutoResizeTextView {

    public AutoResizeFontTextView(Context context) {
        super(context);
    }

    public AutoResizeFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public AutoResizeFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);

            // Reads the first FontTextView attribute with default 0, and TypeFaceInstances turns
            // that type into a typeface; recycle must follow once the value is read.
            int type = mTypedArray.getInt(0, 0);
            setTypeface(TypeFaceInstances.getInstances().getTypeface(type));
            mTypedArray.recycle();
        }
    }
}
