/*
 * Renders a comment reply whose leading author name, and optionally a replied-to name, are
 * tappable spans before the content. setNewText builds the string and runs it through
 * PostCommentSpanUtil.changeText. It then fits the text to the available width and max lines and
 * attaches the name spans. Taps reach one OnMemberClickListener with a code: 0 for the text as a
 * whole, 1 for the first name and 2 for the second. A long press calls onLongClick.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyTextView extends AppCompatTextView {

    /**
     * Scratch list handed to changeText, cleared before each call so no entries from an earlier
     * setNewText remain.
     */
    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    private PostCommentSpanUtil postCommentSpan = new PostCommentSpanUtil();

    /**
     * The span offsets in setNewText depend on this prefix's six-character length, so changing it
     * shifts the second name's span.
     */
    private static final String sReplyNamePrefix = "  回复  ";
    private static final String sReplyNameSuffix = "：";

    public interface OnMemberClickListener{
        void onClick(int member);
        void onLongClick();
    }

    public CommentReplyTextView(Context context) {
        super(context);
        init();
    }

    public CommentReplyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public CommentReplyTextView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMemberClickListener != null) {
                    onMemberClickListener.onClick(0);
                }
            }
        });
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMemberClickListener != null) {
                    onMemberClickListener.onLongClick();
                }
                // Returning true consumes the long press, so the plain click callback does not
                // also fire for it.
                return true;
            }
        });
    }

    private OnMemberClickListener onMemberClickListener;

    /**
     * Every callback checks for null, so passing null makes taps do nothing.
     */
    public void setOnMemberClickListener(OnMemberClickListener onClickListener){
        this.onMemberClickListener = onClickListener;
    }

    public void setNewText(String allContent, String member1Name, String member2Name){
        // LinkMovementMethod routes touches to the ClickableSpan name spans, and the transparent
        // highlight keeps a pressed span from being tinted.
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.setHighlightColor(Color.TRANSPARENT);

        // With no first name, the content is shown without spans or the width truncation the other
        // branches apply.
        if (TextUtils.isEmpty(member1Name)){
            // 没有member1Name，普通文本展示
            spanList.clear();
            allContent = postCommentSpan.changeText(this.getContext(), allContent, spanList);
            setText(allContent);

        }else{
            // 有member1Name，名字可点击展示
            if (TextUtils.isEmpty(member2Name)){
                // 没有member2Name
                String tempAll = member1Name + sReplyNameSuffix + allContent;
                spanList.clear();
                tempAll = postCommentSpan.changeText(this.getContext(), tempAll, spanList);

                // Width budget is the screen width minus 96 dp. The truncated text replaces
                // tempAll only when truncateText's first flag is true.
                int size = UIUtils.getScreenWidth()-UIUtils.dpToPx(96);
                Pair<Boolean, String> tempAllPair = UIUtils.truncateText(tempAll, this.getPaint(), size, TextViewCompat.getMaxLines(this), "...");
                if (tempAllPair.first) {
                    tempAll = tempAllPair.second;
                }

                CharSequence expandSString = new SpannableString(tempAll);
                Member1NameSpan member1NameSpan = new Member1NameSpan();
                // The first name's span covers offsets 0 up to its length; for example, "Ann" gets
                // [0, 3). This relies on the name still starting the text after changeText and
                // truncation.
                int member1NameIndex = member1Name.length();
                ((SpannableString) expandSString).setSpan(member1NameSpan, 0, member1NameIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.setText(expandSString);
            }else{
                // 有member2Name
                String tempAll = member1Name + sReplyNamePrefix + member2Name + sReplyNameSuffix + allContent;
                spanList.clear();
                tempAll = postCommentSpan.changeText(this.getContext(), tempAll, spanList);

                int size = UIUtils.getScreenWidth()-UIUtils.dpToPx(96);
                Pair<Boolean, String> tempAllPair = UIUtils.truncateText(tempAll, this.getPaint(), size, TextViewCompat.getMaxLines(this), "...");
                if (tempAllPair.first) {
                    tempAll = tempAllPair.second;
                }

                CharSequence expandSString = new SpannableString(tempAll);
                Member1NameSpan member1NameSpan = new Member1NameSpan();
                int member1NameIndex = member1Name.length();
                ((SpannableString) expandSString).setSpan(member1NameSpan,
                        0, member1NameIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                Member2NameSpan member2NameSpan = new Member2NameSpan();
                // The second name starts after the first name plus the prefix. For first name
                // "Ann" and second "Bo", the span covers [3 + 6, 9 + 2) = [9, 11).
                int member2StartIndex = member1Name.length() + sReplyNamePrefix.length();
                int member2NameIndex = member1Name.length() + sReplyNamePrefix.length() + member2Name.length();
                ((SpannableString) expandSString).setSpan(member2NameSpan,
                        member2StartIndex, member2NameIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.setText(expandSString);
            }
        }
    }


    /**
     * Reports code 1 on tap and draws the name in color CC_1 with no underline.
     */
    private class Member1NameSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onMemberClickListener != null){
                onMemberClickListener.onClick(1);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int color = getResources().getColor(R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }

    /**
     * Same as Member1NameSpan but reports code 2 for the replied-to name.
     */
    private class Member2NameSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onMemberClickListener != null){
                onMemberClickListener.onClick(2);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int color = getResources().getColor(R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }

}
