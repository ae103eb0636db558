/*
 * Keeps a clear drawable in the right compound slot only while the field is focused and non-empty.
 * Every text change and every focus change recomputes this through updateClearMark. The touch
 * handler treats any drawable in that slot as the mark. The left, top and bottom compound
 * drawables are passed through untouched.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.ixrizo.community.R;

/**
 * An EditText with a clear mark at its right end, shown while it has focus and text; tapping the
 * mark empties the field.
 */
public class DeleteEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public DeleteEditText(Context context) {
        super(context);
        init();
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws using the drawable's own bounds.
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_tag_delete);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearMark();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Run once at construction so preset text or focus starts in the right state.
        updateClearMark();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    private void updateClearMark() {
        // Focus alone or text alone is not enough; both are required for the mark to show.
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is the right drawable. Only ACTION_UP is checked; other actions reach super, so
        // cursor placement and focus still work normally.
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The mark's touch area runs from its left edge to the view's right edge.
            int markLeft = getWidth() - getPaddingRight() - right.getBounds().width();
            // Example: width 300, right padding 20 and a 40px mark give markLeft 240. A tap at
            // x=250, or inside the padding, clears the field; a tap at x=230 edits normally.
            if (event.getX() >= markLeft) {
                // Emptying the text fires the watcher, which then removes the mark.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
