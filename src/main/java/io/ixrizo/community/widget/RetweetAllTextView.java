/*
 * Builds one chained line of forwarded replies, "//@nick:text" per comment followed by an image
 * label when the comment has images. setComments records the position of each nick and image label
 * in the private SpanData lists while building, and lets changeText collect member ranges into
 * spanList. It then truncates the line to the view's max lines and available width. Finally it
 * attaches member, image and URL spans, skipping any range that falls past the truncated end.
 * MemberSpan opens MemberDetailActivity, and ImageSpan opens MediaBrowseActivity.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ImageJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.utils.BHPatterns;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.post.LinkMovementClickMethod;
import io.ixrizo.community.widget.post.PostCommentSpanUtil;
import io.ixrizo.community.widget.post.URLSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 *
 * 功能描述:帖子转发和回复使用的TextView
 *
 */

public class RetweetAllTextView extends AppCompatTextView {

    /**
     * The same list is passed to changeText on every loop pass over the growing text; it is
     * cleared once per setComments call.
     */
    private List<PostCommentSpanUtil.SpanData> spanList= new ArrayList<>();
    private PostCommentSpanUtil postCommentSpan= new PostCommentSpanUtil();
    private String imgStr="[查看图片]";
    /**
     * %s is filled with the image count; for example, 3 images gives "[查看图片(3)]".
     */
    private String imgStrCount="[查看图片(%s)]";


    public RetweetAllTextView(Context context) {
        super(context);
    }

    public RetweetAllTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RetweetAllTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Records one range: nick entries carry commentJson, and image-label entries carry list.
     */
    private class SpanData{
        int start;
        int end;
        ArrayList<ImageJson> list;
        CommentJson commentJson;
    }

    private List<SpanData> spanDataList=new ArrayList<>();
    private List<SpanData> imgDataList=new ArrayList<>();

    public void setComments(List<CommentJson> list){
        // Returns before anything is cleared, so a null or empty list leaves the current text
        // shown.
        if(list==null || list.isEmpty()){
            return;
        }
        spanDataList.clear();
        imgDataList.clear();
        // Needed so taps on the ClickableSpans below are delivered.
        setMovementMethod(LinkMovementClickMethod.getInstance());
        String text="";
        spanList.clear();
        for(int i=0;i<list.size();i++) {
            text +="//";
            SpanData spanData = new SpanData();
            // For the first comment, text is "//" at this point, so start is 2.
            spanData.start = text.length();
            // The loop stops at the first comment without a nick, so that comment and all later
            // ones are left out. A comment without text, such as an image-only reply, keeps its
            // nick and image link.
            if (TextUtils.isEmpty(list.get(i).user.nick)) {
                break;
            }
            String nick=list.get(i).user.nick.trim().replace("\n","").replace("\r","");
            // Covers "@" plus the nick; with start 2 and nick "Ann", end is 6, spanning "@Ann".
            spanData.end = text.length() + nick.length() + 1;
            // Line breaks are stripped from both nick and text so each comment stays on one line;
            // null text counts as empty.
            text+="@" + nick + ":" + (list.get(i).text == null ? "" : list.get(i).text).trim().replace("\n","").replace("\r","");
            // spanData.start and end were taken from the text before this call.
            text=postCommentSpan.changeText(getContext(),text,spanList);
            spanData.commentJson = list.get(i);
            spanDataList.add(spanData);

            if (list.get(i).imgs != null && !list.get(i).imgs.isEmpty()) {
                String imgStrTemp=imgStr;
                // A single image uses the plain label; two or more use the counted label.
                if (list.get(i).imgs.size() > 1) {
                    imgStrTemp = String.format(imgStrCount, list.get(i).imgs.size());
                }
                SpanData data = new SpanData();
                data.list = (ArrayList<ImageJson>) list.get(i).imgs;
                // The last comment gets a trailing space that the range excludes; with a
                // 6-character label, start is length minus 7 and end is length minus 1.
                if(i==list.size()-1){
                    text+=imgStrTemp+" ";
                    data.start = text.length()-imgStrTemp.length()-1;
                    data.end =text.length()-1;
                }else{
                    text+=imgStrTemp;
                    data.start = text.length()-imgStrTemp.length();
                    data.end = text.length();
                }
                imgDataList.add(data);
            }
        }

        // Available width is the screen width minus 30dp and the view's horizontal padding.
        int screenWidth = UIUtils.getScreenWidth() - UIUtils.dpToPx(30) - getPaddingLeft() - getPaddingRight();
        // first is true when the text had to be shortened, and second then holds the shortened
        // string ending in "...".
        Pair<Boolean, String> boolerResult = UIUtils.truncateText(text, this.getPaint(), screenWidth,
                TextViewCompat.getMaxLines(this),"...");
        String result;
        if(boolerResult.first){
            result=boolerResult.second;
        }else{
            result=text;
        }

        SpannableString expandSString = new SpannableString(result);
        for (PostCommentSpanUtil.SpanData sd : spanList) {
            PostCommentSpanUtil.MemberSpan memberSpan=new PostCommentSpanUtil.MemberSpan(getContext(),sd.valueJson.uid);
            // Member ranges past the truncated end are dropped.
            if(sd.end<=result.length()){
                expandSString.setSpan(memberSpan,sd.start,sd.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        for (SpanData spanData:spanDataList){
            // A nick range whose end reaches exactly the result length is also dropped, unlike
            // image ranges below.
            if(spanData.start >= result.length() || spanData.end>=result.length()){
                continue;
            }
            MemberSpan span = new MemberSpan(spanData.commentJson.user.uid);
            expandSString.setSpan(span, spanData.start,
                    spanData.end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        for(int i=0;i< imgDataList.size();i++){
            SpanData data= imgDataList.get(i);
            // Image labels are kept when their end equals the result length.
            if(data.start >= result.length() || data.end>result.length()){
                continue;
            }
            ImageSpan imageSpan = new ImageSpan(data.list);
            expandSString.setSpan(imageSpan, data.start,
                    data.end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Matching on the truncated result keeps every URL range within expandSString.
        Matcher m = BHPatterns.WEB_URL.matcher(result);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            URLSpan span = new URLSpan(result.substring(start, end), getContext());
            expandSString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        setText(expandSString);
    }

    private class ImageSpan extends ClickableSpan {
        private ArrayList<ImageJson> list;

        public ImageSpan(ArrayList<ImageJson> list) {
            this.list = list;
        }

        @Override
        public void onClick(View widget) {

            // Opens the full image list starting at the first image.
            MediaBrowseActivity.open(widget.getContext(), list, 0);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int color = getResources().getColor(R.color.CC_1);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

    private class MemberSpan extends ClickableSpan {
        private String uid;

        public MemberSpan(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View widget) {
            // Opens the profile for the uid captured when the span was built.
            MemberDetailActivity.open(getContext(), uid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int color = getResources().getColor(R.color.CC_1);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
