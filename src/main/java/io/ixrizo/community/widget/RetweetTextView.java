/*
 * Turns a forwarded comment chain into one clickable, truncated line of text; the first
 * CommentJson is the forwarded content and each later one is a forwarding comment. setComments
 * builds the string: it appends image labels and "//@nick:text" pieces, and runs
 * PostCommentSpanUtil.changeText, which fills spanList with mention ranges. It then truncates the
 * string to the view's max lines and lays spans over the result: mention spans, nick spans
 * (MemberSpan), image-label spans (ImageSpan) and URL spans. All offsets are stored as plain ints
 * while the string grows, so each is checked against the final, possibly shortened, length before
 * use.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class RetweetTextView extends AppCompatTextView {

    /**
     * Mention ranges written by changeText; cleared before each rebuild so ranges from an earlier
     * call are never applied to new text.
     */
    private List<PostCommentSpanUtil.SpanData> spanList = new ArrayList<>();
    private PostCommentSpanUtil postCommentSpan = new PostCommentSpanUtil();
    private String imgStr = "[查看图片]";
    /**
     * Format pattern for the label when there are several images; for 3 images the %s becomes 3,
     * and the label's length is what the span offsets are computed from.
     */
    private String imgStrCount = "[查看图片(%s)]";
    /**
     * Nick ranges of forwarding commenters; imgDataList holds image-label ranges. Both are cleared
     * at the start of every non-empty setComments call.
     */
    private List<SpanData> spanDataList = new ArrayList<>();
    private List<SpanData> imgDataList = new ArrayList<>();

    public RetweetTextView(Context context) {
        super(context);
    }

    public RetweetTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RetweetTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * A null or empty list returns at once, leaving whatever text the view already shows.
     */
    public void setComments(List<CommentJson> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        spanDataList.clear();
        imgDataList.clear();
        // Without a link-style movement method the ClickableSpans below would draw but never
        // receive taps.
        setMovementMethod(LinkMovementClickMethod.getInstance());
        // Null text counts as empty; line breaks are removed so the whole chain is measured and
        // truncated as one run.
        String text = (list.get(0).text == null ? "" : list.get(0).text).trim().replace("\n", "").replace("\r", "");
        //转发单独一条评论
        if (list.size() == 1) {
            // Kept so the image span can later be placed by counting back from the end of the
            // text.
            String imgCount = "";
            if (list.get(0).imgs != null && !list.get(0).imgs.isEmpty()) {
                if (list.get(0).imgs.size() > 1) {
                    imgCount = String.format(imgStrCount, list.get(0).imgs.size());
                    // A trailing space follows the label; the span below ends before it. With
                    // label length L and final length n, the span is [n-L-1, n-1).
                    text += imgCount + " ";
                } else {
                    text += imgStr + " ";
                }
            }
            spanList.clear();
            // changeText may rewrite the text and records mention offsets relative to the
            // rewritten string.
            text = postCommentSpan.changeText(getContext(), text, spanList);

            // Truncation width is the screen width less 30dp and this view's horizontal padding.
            int textWidth = UIUtils.getScreenWidth() - UIUtils.dpToPx(15 * 2) - getPaddingLeft() - getPaddingRight();
            Pair<Boolean, String> pair = UIUtils.truncateText(text, getPaint(), textWidth, TextViewCompat.getMaxLines(this), "...");
            // first is true only when the text had to be shortened; second then holds the
            // shortened string ending in "...".
            if (pair.first) {
                text = pair.second;
            }

            SpannableString spannableString = new SpannableString(text);
            for (PostCommentSpanUtil.SpanData data : spanList) {
                PostCommentSpanUtil.MemberSpan span = new PostCommentSpanUtil.MemberSpan(getContext(), data.valueJson.uid);
                // Mention ranges that run past the truncated text are dropped.
                if (data.end <= text.length()) {
                    spannableString.setSpan(span, data.start, data.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // URLs are matched on the final string, so their offsets always fit it.
            Matcher m = BHPatterns.WEB_URL.matcher(text);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                io.ixrizo.community.widget.post.URLSpan span =
                        new io.ixrizo.community.widget.post.URLSpan(
                                text.substring(start, end), getContext());
                spannableString.setSpan(span, start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (list.get(0).imgs != null && !list.get(0).imgs.isEmpty()) {
                if (list.get(0).imgs.size() > 1) {
                    ImageSpan span = new ImageSpan((ArrayList) list.get(0).imgs);
                    // The label offsets count back from the end of the untruncated text, so the
                    // image span is only set when nothing was cut off.
                    if (!pair.first) {
                        spannableString.setSpan(span, text.length() - imgCount.length() - 1, text.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    ImageSpan span = new ImageSpan((ArrayList) list.get(0).imgs);
                    if (!pair.first) {
                        spannableString.setSpan(span, text.length() - imgStr.length() - 1, text.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            setText(spannableString);
            return;
        }

        //转发多条评论
        //第一条是被转发内容,第二条是转发评论
        // //  UID1: 转发内容--UID2: 转发的内容
        if (list.get(0).imgs != null && !list.get(0).imgs.isEmpty()) {
            // In the chain case the first comment's image label is appended without a trailing
            // space, and its range is stored in imgDataList instead of being applied at once.
            if (list.get(0).imgs.size() > 1) {


                spanList.clear();
                text = postCommentSpan.changeText(getContext(), text, spanList);
                SpanData spanData = new SpanData();
                spanData.list = (ArrayList<ImageJson>) list.get(0).imgs;
                // The range starts at the current end, taken after changeText so it matches the
                // rewritten string.
                spanData.start = text.length();
                String countResult = String.format(imgStrCount, list.get(0).imgs.size());

                spanData.end = text.length() + countResult.length();
                imgDataList.add(spanData);
                text += countResult;
            } else {
                spanList.clear();
                text = postCommentSpan.changeText(getContext(), text, spanList);
                SpanData spanData = new SpanData();
                spanData.list = (ArrayList<ImageJson>) list.get(0).imgs;
                spanData.start = text.length();
                spanData.end = text.length() + imgStr.length();
                imgDataList.add(spanData);
                text += imgStr;
            }
        } else {
            // With no images the first text is not passed to changeText here; the first loop pass
            // calls changeText on the whole accumulated text, which still contains it.
            spanList.clear();
        }
        // Each later comment adds "//@nick:text"; the loop stops at the first entry whose nick is
        // empty, after that "//" has already been appended.
        for (int i = 1; i < list.size(); i++) {
            text += "//";
            if (TextUtils.isEmpty(list.get(i).user.nick)) {
                break;
            } else {
                text = postCommentSpan.changeText(getContext(), text, spanList);

                SpanData spanData = new SpanData();
                spanData.start = text.length();
                String nick = list.get(i).user.nick.trim().replace("\n", "").replace("\r", "");
                // The nick range covers "@" plus the nick: if the text is 10 chars long and the
                // nick is "amy", the range is [10, 14).
                spanData.end = text.length() + nick.length() + 1;
                text += "@" + nick + ":" + (list.get(i).text == null ? "" : list.get(i).text).trim().replace("\n", "").replace("\r", "");


                text = postCommentSpan.changeText(getContext(), text, spanList);
                spanData.commentJson = list.get(i);
                spanDataList.add(spanData);

                if (list.get(i).imgs != null && !list.get(i).imgs.isEmpty()) {
                    if (list.get(i).imgs.size() > 1) {
                        String countResult = String.format(imgStrCount, list.get(i).imgs.size());
                        // Only the last entry gets a trailing space, and pad (1 for the last
                        // entry, else 0) keeps that space out of the range; with label length L
                        // and length n after appending, the range is [n-L-pad, n-pad).
                        if (i == list.size() - 1) {
                            text += countResult + " ";
                        } else {
                            text += countResult;
                        }
                        SpanData spanData1 = new SpanData();
                        spanData1.list = (ArrayList<ImageJson>) list.get(i).imgs;
                        int pad = i == list.size() - 1 ? 1 : 0;
                        spanData1.start = text.length() - countResult.length() - pad;
                        spanData1.end = text.length() - pad;
                        imgDataList.add(spanData1);
                    } else {
                        if (i == list.size() - 1) {
                            text += imgStr + " ";
                        } else {
                            text += imgStr;
                        }
                        SpanData spanData1 = new SpanData();
                        spanData1.list = (ArrayList<ImageJson>) list.get(i).imgs;
                        int pad = i == list.size() - 1 ? 1 : 0;
                        spanData1.start = text.length() - imgStr.length() - pad;
                        spanData1.end = text.length() - pad;
                        imgDataList.add(spanData1);
                    }
                }
            }
        }

        // The same width and truncation as the single-comment path; here every stored range is
        // filtered afterwards rather than skipped as a whole.
        int textWidth = UIUtils.getScreenWidth() - UIUtils.dpToPx(15 * 2) - getPaddingLeft() - getPaddingRight();
        Pair<Boolean, String> pair = UIUtils.truncateText(text, getPaint(), textWidth, TextViewCompat.getMaxLines(this), "...");
        if (pair.first) {
            text = pair.second;
        }


        SpannableString spannableString = new SpannableString(text);
        for (PostCommentSpanUtil.SpanData data : spanList) {
            PostCommentSpanUtil.MemberSpan span = new PostCommentSpanUtil.MemberSpan(getContext(), data.valueJson.uid);
            if (data.end <= text.length()) {
                spannableString.setSpan(span, data.start, data.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        for (SpanData spanData : spanDataList) {
            // Nick ranges need both ends strictly inside the text, while image ranges below also
            // accept an end equal to the length.
            if (spanData.start < text.length() && spanData.end < text.length()) {
                MemberSpan span = new MemberSpan(spanData.commentJson.user.uid);
                spannableString.setSpan(span, spanData.start, spanData.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        for (int i = 0; i < imgDataList.size(); i++) {
            SpanData spanData = imgDataList.get(i);

            if (spanData.start < text.length() && spanData.end <= text.length()) {
                ImageSpan span = new ImageSpan(spanData.list);
                spannableString.setSpan(span, spanData.start, spanData.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        Matcher m = BHPatterns.WEB_URL.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            io.ixrizo.community.widget.post.URLSpan span =
                    new io.ixrizo.community.widget.post.URLSpan(
                            text.substring(start, end), getContext());
            spannableString.setSpan(span, start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        setText(spannableString);

    }

    /**
     * Tapping a nick opens that commenter's member detail; the link is drawn in R.color.CC_1 with
     * no underline.
     */
    private class MemberSpan extends ClickableSpan {

        private String uid;


        public MemberSpan(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View view) {
            MemberDetailActivity.open(RetweetTextView.this.getContext(), uid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.CC_1));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Tapping an image label opens the media browser on the comment's image list, starting at
     * index 0.
     */
    private class ImageSpan extends ClickableSpan {
        private ArrayList<ImageJson> list;

        public ImageSpan(ArrayList<ImageJson> list) {
            this.list = list;
        }

        @Override
        public void onClick(View view) {
            MediaBrowseActivity.open(view.getContext(), list, 0);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.CC_1));
            ds.setUnderlineText(false);
        }
    }

    /**
     * One stored range, with start inclusive and end exclusive; image ranges fill list, and nick
     * ranges fill commentJson.
     */
    private class SpanData {
        ArrayList<ImageJson> list;
        CommentJson commentJson;
        int start;
        int end;
    }

}
