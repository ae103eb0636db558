/*
 * Shows news text with its first 【…】 part drawn bold, and tells a listener whether the text
 * overflows six lines. setNewText styles the text and marks it stale; the next onDraw checks the
 * text once against the padded width, reports the result and clears the mark, so later redraws
 * report nothing until setNewText is called again.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import io.ixrizo.community.utils.UIUtils;

public class NewsTextView extends AppCompatTextView {

    private String mText;
    private boolean isStale = true;
    public static final String ELLIPSIS = " … ";
    private ExpandListener expandListener;

    public NewsTextView(Context context) {
        super(context);
        init();
    }

    public NewsTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Lines are not limited here, so the full text stays laid out; the six-line check is done
        // separately in onDraw.
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setNewText(String text) {
        mText = text;
        isStale = true;
        TitleSpan titleSpan = new TitleSpan();
        // When the close bracket is missing, indexOf gives -1 and indexEnd becomes 0, which fails
        // the indexEnd > indexStart test below; for "【A】b" the span covers 0 to 3, both brackets
        // included. text must not be null.
        int indexStart = text.indexOf("【");
        int indexEnd = text.indexOf("】") + 1;
        SpannableString ss = new SpannableString(text);

        if (indexStart >= 0 && indexEnd >= 0 && indexEnd > indexStart) {
            try {
                ss.setSpan(titleSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        }
        setText(ss);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // This is done at draw time because the width is only known after layout; the listener
            // receives truncatedText.first, the overflow flag for six lines with ELLIPSIS as
            // suffix.
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            Pair<Boolean, String> truncatedText = UIUtils.truncateText(getText().toString()
                    , getPaint(), availableWidth, 6, ELLIPSIS);
            if (expandListener != null) {
                if (truncatedText.first) {
                    expandListener.onExpand(true);
                } else {
                    expandListener.onExpand(false);
                }
            }
            isStale = false;
        }
        super.onDraw(canvas);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public interface ExpandListener {
        void onExpand(boolean expand);
    }

    private class TitleSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces ClickableSpan's link color and underline with the view's current text
            // color, no underline and fake bold, so the title reads as bold plain text.
            int currentTextColor = getCurrentTextColor();
            ds.setColor(currentTextColor);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }
    }


}
