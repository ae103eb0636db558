package io.ixrizo.community.widget.post;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for the collapsible text views that read their own gestures: a tap released on
 * a ClickableSpan clicks it; nothing else is handled, so the text neither scrolls nor keeps a
 * selection and every other touch is left to the view.
 */
public class ClickSpanLinkMovementMethod extends LinkMovementMethod {
    private static ClickSpanLinkMovementMethod sInstance;

    public static ClickSpanLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickSpanLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        ClickableSpan span = LinkMovementClickMethod.findSpan(widget, buffer, event);
        Selection.removeSelection(buffer);
        if (span == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            span.onClick(widget);
        }
        return true;
    }
}
