/*
 * Shows a post comment with the commenter's name, and optionally a replied-to name, as tappable
 * text. setNewText builds the string and lets PostCommentSpanUtil rewrite it and record member
 * ranges in spanList. It then trims the text to fit the view's max lines and attaches clickable
 * spans. Every tap, on the view or on a name, goes to one OnMemberClickListener with an index: 0
 * for the view, 1 for the first name, 2 for the second. The listener is read at click time, so it
 * can be set before or after the text.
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

import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentTextView  extends AppCompatTextView {

    private static final String sReplyNamePrefix = "  回复  ";
    private static final String sReplyNameSuffix = "：";

    private OnMemberClickListener onMemberClickListener;
    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    private PostCommentSpanUtil postCommentSpan = new PostCommentSpanUtil();

    public CommentTextView(Context context) {
        super(context);
        init();
    }

    public CommentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor. A long press always returns true, so it consumes the gesture
     * even when no listener is set, and no plain click follows it.
     */
    public void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMemberClickListener != null) {
                    onMemberClickListener.onClick(0);
                }

            }
        });

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMemberClickListener != null) {
                    onMemberClickListener.onLongClick();
                }
                return true;
            }
        });
    }

    public void setOnMemberClickListener(OnMemberClickListener clickListener) {
        this.onMemberClickListener = clickListener;
    }


    /**
     * Picks one of three layouts. An empty first name gives plain text with no spans, an empty
     * second name gives "name：content", and both names give "name1  回复  name2：content". The
     * movement method must be set for ClickableSpan taps to reach their onClick, and the
     * transparent highlight hides the tint a tapped span would otherwise get.
     */
    public void setNewText(String contentString, String member1Name, String member2Name) {

        this.setMovementMethod(LinkMovementMethod.getInstance());


        this.setHighlightColor(Color.TRANSPARENT);
        if (TextUtils.isEmpty(member1Name)) {  //没有昵称的批评
            this.setText(contentString);
        } else if (TextUtils.isEmpty(member2Name)) { //直接评论
            // spanList is reused across calls, so it is emptied before changeText fills it with
            // the ranges for this text.
            spanList.clear();

            String ss = member1Name + sReplyNameSuffix + contentString;
            ss = postCommentSpan.changeText(this.getContext(), ss, spanList);

            //真实可展示的最大文本长度
          int listItemEdgeMargin= UIUtils.dpToPx(50);//item左右边距
            // The text width is the screen width minus a fixed 50dp margin, not the view's
            // measured width; e.g. a 1080px screen at density 3 gives 1080 - 150 = 930px.
            int maxWidth = UIUtils.getScreenWidth() - listItemEdgeMargin;
            int maxLines = TextViewCompat.getMaxLines(this);//maxLine
            String moreString = "..."; //展示更多的后缀
            Pair<Boolean, String> couldExpand = UIUtils.truncateText(ss, this.getPaint(), maxWidth, maxLines, moreString);
            // The Boolean says whether the text overflowed maxLines at that width; only then does
            // the shortened string replace the full one.
            if (couldExpand.first) {
                ss = couldExpand.second;
            }

            SpannableString expandSString = new SpannableString(ss);
            //增加表情后再将点击事件加入
            PostCommentSpanUtil.MemberSpan mSpan;
            for(PostCommentSpanUtil.SpanData sd : spanList) {
                mSpan = new PostCommentSpanUtil.MemberSpan(this.getContext(), sd.valueJson.uid);
                // Truncation can cut into member ranges. A range is kept only if it ends within
                // the final string, so a range reaching past the end is dropped instead of making
                // setSpan throw.
                if(sd.end <= ss.length()) {
                    expandSString.setSpan(mSpan, sd.start, sd.end,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            // The first name is taken to sit at offset 0 of the rewritten string.
            expandSString.setSpan(new Member1NameSpan(), 0, member1Name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.setText(expandSString);

        } else {
            spanList.clear();

            String ss = member1Name + sReplyNamePrefix + member2Name + sReplyNameSuffix + contentString;
            ss = postCommentSpan.changeText(this.getContext(), ss, spanList);

            int listItemEdgeMargin= UIUtils.dpToPx(50);//item左右边距
            int maxWidth = UIUtils.getScreenWidth() - listItemEdgeMargin;
            int maxLines = TextViewCompat.getMaxLines(this);//maxLine
            String moreString = "..."; //展示更多的后缀
            Pair<Boolean, String> couldExpand = UIUtils.truncateText(ss, this.getPaint(), maxWidth, maxLines, moreString);
            if (couldExpand.first) {
                ss = couldExpand.second;
            }

            SpannableString expandSString = new SpannableString(ss);
            //增加表情后再将点击事件加入
            PostCommentSpanUtil.MemberSpan mSpan;
            for(PostCommentSpanUtil.SpanData sd : spanList) {
                mSpan = new PostCommentSpanUtil.MemberSpan(this.getContext(), sd.valueJson.uid);
                if(sd.end <= ss.length()) {
                    expandSString.setSpan(mSpan, sd.start, sd.end,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            expandSString.setSpan(new Member1NameSpan(), 0, member1Name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The second name starts after the first name and the six-character prefix; e.g. a
            // first name "Ann" puts it at 3 + 6 = 9, ending at 9 plus its own length.
            expandSString.setSpan(new Member2NameSpan(), member1Name.length() + sReplyNamePrefix.length(),
                    member1Name.length() + sReplyNamePrefix.length() + member2Name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.setText(expandSString);
        }
    }


    public interface OnMemberClickListener {
        void onClick(int index);
        void onLongClick();
    }

    /**
     * Reports index 1 and draws the first name in the CC_1 color without the underline
     * ClickableSpan draws by default.
     */
    private class Member1NameSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onMemberClickListener != null) {
                onMemberClickListener.onClick(1);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            int color = getResources().getColor(io.ixrizo.community.R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }

    /**
     * Same as Member1NameSpan, but reports index 2 for the replied-to name.
     */
    private class Member2NameSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onMemberClickListener != null) {
                onMemberClickListener.onClick(2);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int color = getResources().getColor(io.ixrizo.community.R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }
}
