/*
 * Renders a post reply as clickable styled text, optionally preceded by a "回复 nick：" reply header.
 * setNewText passes the text through PostCommentSpanUtil.changeText, which fills spanList with
 * member ranges; it then attaches member spans, URL spans found by BHPatterns.WEB_URL and, when a
 * reply nick is given, a ReplyNameSpan over the header. init, run by every constructor, installs
 * LinkMovementClickMethod and whole-view click and long-click handlers. All taps are routed to the
 * single OnMemberClickListener, which is read at event time and so can be set after construction.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.BHPatterns;
import io.ixrizo.community.widget.post.LinkMovementClickMethod;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;
import io.ixrizo.community.widget.post.URLSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ReplyTextView extends AppCompatTextView {


    /**
     * Reused by every setNewText call and cleared at its start, so member ranges from earlier text
     * never carry over.
     */
    private List<PostCommentSpanUtil.SpanData> spanList=new ArrayList<>();
    private PostCommentSpanUtil postCommentSpan=new PostCommentSpanUtil();

    public ReplyTextView(Context context) {
        super(context);
        init();
    }

    public ReplyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReplyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * LinkMovementClickMethod is what lets taps reach the ClickableSpans; without it the spans
     * would draw but never fire.
     */
    public void init() {
        // 去掉点击链接时默认的高亮背景
        setMovementMethod(LinkMovementClickMethod.getInstance());
        setHighlightColor(0);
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
                // Returning true consumes the long press, so the plain click handler does not also
                // fire on release.
                return true;
            }
        });
    }

    private OnMemberClickListener onMemberClickListener;

    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener) {
        this.onMemberClickListener = onMemberClickListener;
    }

    public interface OnMemberClickListener {
        /**
         * atLocal is true when the tap landed on the reply-name header and false for a tap
         * anywhere else in the view.
         */
        void onClick(boolean atLocal);
        void onLongClick();
    }


    private static final String sReplyNamePrefix = "回复 ", sReplyNameSuffix = "：";

    /**
     * Clickable header span; it forwards to the same listener as the view but with atLocal true.
     */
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
            // Drawn in the CC_1 color with no underline.
            int color = getResources().getColor(R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }

    public  void setNewText(String text,String replyNick){
        // 回复留言的时候会带有"回复 xxx："的提示文字
        spanList.clear();
        // A null or empty nick takes the plain branch with no header.
        if(TextUtils.isEmpty(replyNick)){
            //显示没有回复信息的文字
            String s = postCommentSpan.changeText(getContext(), text, spanList);
            SpannableString expandSString = new SpannableString(s);
            for(PostCommentSpanUtil.SpanData sd:spanList){
                PostCommentSpanUtil.MemberSpan memberSpan=new PostCommentSpanUtil.MemberSpan(getContext(),sd.valueJson.uid);
                // Ranges ending past the converted string are skipped, since setSpan would throw
                // for an out-of-bounds end.
                if(sd.end<=s.length()){
                    expandSString.setSpan(memberSpan,sd.start,sd.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }
            // Matching runs on the converted string s, so URL offsets line up with expandSString.
            Matcher m = BHPatterns.WEB_URL.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                URLSpan span = new URLSpan(s.substring(start, end), getContext());
                expandSString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            setText(expandSString);
        }else{
            //显示回复信息的文字
            text=sReplyNamePrefix+replyNick+sReplyNameSuffix+text;
            // changeText runs on the whole prefixed string, so its spanList offsets already count
            // the header.
            text = postCommentSpan.changeText(getContext(), text, spanList);
            SpannableString expandSString = new SpannableString(text);
            for(PostCommentSpanUtil.SpanData sd:spanList){
                PostCommentSpanUtil.MemberSpan memberSpan=new PostCommentSpanUtil.MemberSpan(getContext(),sd.valueJson.uid);
                if(sd.end<=text.length()){
                    expandSString.setSpan(memberSpan,sd.start,sd.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            ReplyNameSpan replyNameSpan=new ReplyNameSpan();
            // Computed from raw lengths: prefix "回复 " is 3, nick "Ann" 3, suffix 1, giving end 7,
            // so the span covers offsets 3 to 7, the nick plus the full-width colon.
            int replyNameEndIndex = sReplyNamePrefix.length() + replyNick.length() + sReplyNameSuffix.length();
            expandSString.setSpan(replyNameSpan,sReplyNamePrefix.length(),replyNameEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Matcher m = BHPatterns.WEB_URL.matcher(text);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                URLSpan span = new URLSpan(text.substring(start, end), getContext());
                expandSString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            setText(expandSString);
        }
    }
}
