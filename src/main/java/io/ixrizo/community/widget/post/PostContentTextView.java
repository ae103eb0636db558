/*
 * Shows post text with mention markers converted into tappable "@nick" links and web addresses
 * linked. setPostText runs the conversion through PostCommentSpanUtil, truncates the result to the
 * view's line limit, and then places member spans from the recorded ranges and URL spans from a
 * pattern match on the final string.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Pair;

import io.ixrizo.community.utils.BHPatterns;
import io.ixrizo.community.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PostContentTextView extends AppCompatTextView {

    /**
     * Filled anew on each setPostText with the mention ranges of the current text.
     */
    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    private PostCommentSpanUtil postCommentSpan = new PostCommentSpanUtil();

    public PostContentTextView(Context context) {
        super(context);
        init();
    }

    public PostContentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostContentTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // A highlight color of 0 hides the background TextView draws behind a pressed link.
        setHighlightColor(0);
        setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    public void setPostText(String postText){
        // Cleared first so ranges from the previous post are not applied to this text.
        spanList.clear();
        String chanedPostText = postCommentSpan.changeText(getContext(), postText, spanList);

        // The width is taken from the screen, not from this view's layout, minus 30 dp and this
        // view's own padding.
        int w = UIUtils.getScreenWidth() - UIUtils.dpToPx(10 * 3) - getPaddingLeft() - getPaddingRight();
        Pair<Boolean, String> pair = UIUtils.truncateText(chanedPostText, getPaint(), w, TextViewCompat.getMaxLines(this), "...");
        // The text is replaced only when truncation actually cut it.
        if(pair.first){
            chanedPostText = pair.second;
        }
        SpannableString spannableString = new SpannableString(chanedPostText);
        // 添加@link
        for(PostCommentSpanUtil.SpanData data : spanList){
            PostCommentSpanUtil.MemberSpan memberSpan = new PostCommentSpanUtil.MemberSpan(getContext(), data.valueJson.uid);
            // Truncation can cut off later mentions; a range ending past the shown text is skipped
            // rather than set out of bounds.
            if (data.end <= chanedPostText.length())
                spannableString.setSpan(memberSpan, data.start, data.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // 添加web link
        Matcher m = BHPatterns.WEB_URL.matcher(chanedPostText);
        while(m.find()){
            int start = m.start();
            int end = m.end();
            URLSpan memberSpan = new URLSpan(chanedPostText.substring(start, end), getContext());
            spannableString.setSpan(memberSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        setText(spannableString);
    }

}
