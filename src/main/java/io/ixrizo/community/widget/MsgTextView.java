/*
 * Text view for a message line that begins with a clickable reply-member name followed by the
 * message text. setMsgText joins the two strings and puts a span on the name. Taps on the name,
 * other taps and long presses all go to a single OnMemberClickListener, and a boolean tells name
 * taps apart from the rest. The link movement method is what makes the span respond to taps, and
 * the transparent highlight stops a colored box from showing when the name is pressed.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.post.LinkMovementClickMethod;

public class MsgTextView extends AppCompatTextView {

    private OnMemberClickListener onMemberClickListener;

    public MsgTextView(Context context) {
        super(context);
        init();
    }

    public MsgTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setMovementMethod(LinkMovementClickMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);

        // Reports false so the listener can tell this apart from a tap on the name span.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMemberClickListener != null) {
                    onMemberClickListener.onClick(false);
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMemberClickListener != null) {
                    onMemberClickListener.onLongClick();
                }
                // Returns true even without a listener, which consumes the long press so it is not
                // followed by a plain click.
                return true;
            }
        });
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.onMemberClickListener = listener;
    }

    /**
     * The span covers only the first replyMember.length() characters; for example, "Ann: " plus
     * "hi" spans indices 0 to 5. replyMember must not be null because its length is read, and a
     * null msgContent would be appended as the text "null".
     */
    public void setMsgText(String replyMember, String msgContent) {
        String workText = replyMember + msgContent;
        SpannableString expandSString = new SpannableString(workText);

        ReplyNameSpan replyNameSpan = new ReplyNameSpan();
        expandSString.setSpan(replyNameSpan, 0, replyMember.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(expandSString);
    }

    private class ReplyNameSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (onMemberClickListener != null) {
                onMemberClickListener.onClick(true);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super.updateDrawState applies the link color and an underline, so both are
            // overridden after it; the color is read from resources on every draw.
            int currentTextColor = getResources().getColor(R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(currentTextColor);
        }
    }

    public interface OnMemberClickListener {

        /**
         * true for a tap on the name span, false for a tap elsewhere on the view.
         */
        void onClick(boolean replyMember);

        void onLongClick();
    }
}
