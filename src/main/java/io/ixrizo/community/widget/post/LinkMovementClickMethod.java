package io.ixrizo.community.widget.post;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Movement method for text with clickable names, topics and links: a short tap on a ClickableSpan
 * clicks that span only (the view's own click that the same tap would fire is cancelled); a long
 * press on it clicks nothing, so the view's long-click menu still works; taps beside the spans are
 * left to the view's own click and long-click listeners. The text never scrolls or keeps a
 * selection.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod sInstance;

    private long downTime;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        ClickableSpan span = findSpan(widget, buffer, event);
        if (span == null) {
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
            return true;
        }
        if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
            // TextView ran the view's own touch handling first, which queued its click; the tap
            // belongs to the span.
            widget.cancelPendingInputEvents();
            span.onClick(widget);
        }
        Selection.removeSelection(buffer);
        return true;
    }

    /** The first ClickableSpan under the touch point, or null; also null past a line's end. */
    static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
