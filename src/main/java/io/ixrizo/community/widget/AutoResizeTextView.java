package io.ixrizo.community.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits its width (and,
 * unless turned off, its height). resetTextSize() goes back to the size it was given, so a long
 * earlier value does not leave it shrunk.
 */
public class AutoResizeTextView extends AppCompatTextView {
    /** The size set from the layout or setTextSize, in px; resizing never goes above it. */
    private float mTextSize;
    /** In px. */
    private float mMinTextSize;
    private boolean mNeedThinkHeight = true;
    private boolean mNeedsResize;
    private boolean mResizing;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mResizing) {
            mTextSize = getTextSize();
        }
    }

    /** The smallest size the text may shrink to, in px. */
    public void setMinTextSize(int minTextSize) {
        mMinTextSize = minTextSize;
        requestResize();
    }

    /** With false only the width decides the size; the height may then clip. */
    public void setNeedThinkHeight(boolean needThinkHeight) {
        mNeedThinkHeight = needThinkHeight;
        requestResize();
    }

    /** Goes back to the original size; the next layout shrinks it again if needed. */
    public void resetTextSize() {
        if (mTextSize > 0) {
            mResizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mResizing = false;
        }
        requestResize();
    }

    private void requestResize() {
        mNeedsResize = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        // A fixed-size TextView may only redraw on new text; the size is fitted in onLayout.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Steps the size down one px at a time from the original size until the text fits in
     * width x height or the minimum is reached.
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || mTextSize <= 0) {
            mNeedsResize = false;
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = mTextSize;
        while (size > mMinTextSize && !fits(text, paint, size, width, height)) {
            size -= 1;
        }
        if (size < mMinTextSize) {
            size = mMinTextSize;
        }
        if (size != getTextSize()) {
            mResizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mResizing = false;
        }
        mNeedsResize = false;
    }

    /**
     * A view limited to a few lines (2 and more) is measured as wrapped text; every other one is
     * measured as a single line, which is how its price, percent and name fields show.
     */
    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        int maxLines = getMaxLines();
        if (maxLines > 1 && maxLines < Integer.MAX_VALUE) {
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getLineCount() > maxLines) {
                return false;
            }
            return !mNeedThinkHeight || height <= 0 || layout.getHeight() <= height;
        }
        if (paint.measureText(text, 0, text.length()) > width) {
            return false;
        }
        return !mNeedThinkHeight || height <= 0 || paint.getFontMetricsInt(null) <= height;
    }
}
