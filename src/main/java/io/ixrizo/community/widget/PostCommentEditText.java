/*
 * Input box in which @-mentions are inserted as colored spans and turned into tagged markup for
 * submission. addAtSpan inserts a nickname at the cursor and covers it with a MyTextSpan holding
 * uid and nick. checkIndex and checkText downgrade spans that were split or edited by setting
 * isNormal, which recolors them and makes getSubmitString copy them as plain text. getSubmitString
 * walks the spans in text order and replaces each intact one with a pivot_at_user tag carrying uid
 * and nick as JSON.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 提交专用输入框
 */

public class PostCommentEditText extends AppCompatEditText {
    public PostCommentEditText(Context context) {
        super(context);
    }

    public PostCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostCommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加@的文字span
     *
     * @param maskText 前缀文字
     * @param showText 显示出的昵称
     * @param bean     存的实际字段
     */
    public void addAtSpan(String maskText, String showText, RealValueJson bean) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(maskText)) {
            builder.append(maskText)
                    .append(showText)
                    .append("");
        } else {
            builder.append(showText)
                    .append("");
        }

        getText().insert(getSelectionStart(), builder.toString());
        SpannableString sps = new SpannableString(getText());
        // After the insert the cursor sits after the new text, so this is where that text began;
        // with no maskText it steps one more char back to cover the @ expected just before the
        // cursor. Example: "hi @" with cursor 4 and showText "Tom" becomes "hi @Tom", end 7, start
        // 7-3-1=3, and returnText "@Tom" equals the covered text.
        int start = getSelectionEnd() - builder.toString().length() - (TextUtils.isEmpty(maskText) ? 1 : 0);
        int end = getSelectionEnd();
        // An existing mention that the insertion point falls strictly inside has just been split,
        // so it is downgraded to plain text.
        checkIndex(start);
        StringBuilder returnText = new StringBuilder();
        if (TextUtils.isEmpty(maskText)) {
            returnText.append("@");
        }
        returnText.append(builder.toString());
        makeSpan(sps, new UnSpanText(start, end, returnText.toString()), bean);
        setText(sps);
        setSelection(end);
    }

    /**
     * 获取提交用的字符串
     */
    public String getSubmitString() {
        // The spans are sorted by start position through compareTo, using a copy and
        // Arrays.asList, so the text is walked from left to right.
        MyTextSpan[] spans = getText().getSpans(0, getText().length(), MyTextSpan.class);
        StringBuilder builder = new StringBuilder();
        int lastEnd = 0;

        if (spans != null) {
            MyTextSpan[] tempSpans = new MyTextSpan[spans.length];
            for (int i = 0; i < spans.length; i++) {
                tempSpans[i] = spans[i];
            }
            List<MyTextSpan> asList = Arrays.asList(tempSpans);
            Collections.sort(asList);
            asList.toArray(spans);

            for (int i = 0; i < spans.length; i++) {
                MyTextSpan myTextSpan = spans[i];
                int start = getText().getSpanStart(myTextSpan);
                int end = getText().getSpanEnd(myTextSpan);
                String realText = getText().toString().substring(start, end);
                String showText = myTextSpan.getShowText();
                if (lastEnd == -1
                        && start != 0) {
                    builder.append(getText().toString().substring(0, start));
                } else if (lastEnd < start) {
                    builder.append(getText().toString().substring(lastEnd, start));
                }
                lastEnd = end;

                // An intact mention, whose covered text still equals the text stored at insertion
                // and which was never downgraded, becomes a tag. Example: "hi @Tom!" gives "hi
                // <pivot_at_user user={...}>!" once the tail is added after the loop.
                if (realText.equals(showText) && !myTextSpan.isNormal) {
                    JSONObject object = new JSONObject();
                    object.put("uid", myTextSpan.getRealValue().uid);
                    object.put("nick", myTextSpan.getRealValue().nick);
                    builder.append("<pivot_at_user user=" + object.toString() + ">");
                    lastEnd = end;
                } else {
                    // A downgraded or edited span is copied as text: up to the next span's start
                    // if that lies inside this span, otherwise in full. The last span copies all
                    // remaining text, so nothing more is added after the loop.
                    if (i + 1 < spans.length) {
                        MyTextSpan next = spans[i + 1];
                        int nextStart = getText().getSpanStart(next);
                        if (nextStart > start && nextStart < end) {
                            builder.append(getText().toString().substring(start, nextStart));
                            lastEnd = nextStart;
                        } else {
                            builder.append(getText().toString().substring(start, end));
                            lastEnd = end;
                        }
                    }

                    if (i == spans.length - 1) {
                        builder.append(getText().toString().substring(start));
                        lastEnd = getText().toString().length();
                    }
                }
            }
        }
        String content = getText().toString();
        // With no spans, or nothing produced from them, the whole text is returned as typed;
        // otherwise any text after the last span end is appended.
        if (!TextUtils.isEmpty(content)
                && TextUtils.isEmpty(builder.toString())) {
            builder.append(content);
        } else if (!TextUtils.isEmpty(content) && content.length() > lastEnd) {
            if(lastEnd == -1){
                lastEnd = 0;
            }
            builder.append(content.substring(lastEnd));
        }

        return builder.toString();
    }

    /**
     * A span that starts or ends exactly at insertIndex is left alone; only an index strictly
     * inside it counts.
     */
    public void checkIndex(int insertIndex) {
        MyTextSpan[] spans = getText().getSpans(0, getText().length(), MyTextSpan.class);
        int i = -1;
        for (MyTextSpan myTextSpan : spans) {
            i++;
            int start = getText().getSpanStart(myTextSpan);
            int end = getText().getSpanEnd(myTextSpan);
            if (insertIndex > start && insertIndex < end) {
                myTextSpan.setRestoreColor();
            }
        }
    }

    public void checkText() {
        MyTextSpan[] spans = getText().getSpans(0, getText().length(), MyTextSpan.class);
        int i = -1;
        for (MyTextSpan myTextSpan : spans) {
            i++;
            int start = getText().getSpanStart(myTextSpan);
            int end = getText().getSpanEnd(myTextSpan);
            String realText = getText().toString().substring(start, end);
            String showText = myTextSpan.getShowText();
            if (!TextUtils.equals(realText, showText)) {
                myTextSpan.setRestoreColor();
            }
        }
    }

    private void makeSpan(Spannable sps, UnSpanText unSpanText, RealValueJson realValue) {
        MyTextSpan myTextSpan = new MyTextSpan(this, unSpanText.returnText, realValue);
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the mention outside the span,
        // so that typing does not change the covered text.
        sps.setSpan(myTextSpan, unSpanText.start, unSpanText.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private class UnSpanText {
        int start, end;
        String returnText;

        UnSpanText(int start, int end, String returnText) {
            this.start = start;
            this.end = end;
            this.returnText = returnText;
        }
    }

    /**
     * uid and nick are the values getSubmitString serializes into the mention tag.
     */
    public static class RealValueJson {
        public String uid;
        public String nick;

        public RealValueJson(String uid, String nick) {
            this.uid = uid;
            this.nick = nick;
        }
    }

    private class MyTextSpan extends MetricAffectingSpan implements Comparable<MyTextSpan> {
        private PostCommentEditText et;
        private String showText;
        private RealValueJson realValue;
        /**
         * Only ever set to true in this class, so a downgraded span stays plain text and is drawn
         * in CT_1 instead of CM.
         */
        public boolean isNormal;

        public MyTextSpan(PostCommentEditText et, String showText, RealValueJson realValue) {
            this.et = et;
            this.showText = showText;
            this.realValue = realValue;
        }

        public String getShowText() {
            return showText;
        }

        public RealValueJson getRealValue() {
            return realValue;
        }

        public void setRestoreColor() {
            isNormal = true;
            updateDrawState(getPaint());
        }

        @Override
        public void updateMeasureState(TextPaint p) {

        }

        @Override
        public void updateDrawState(TextPaint tp) {
            if (isNormal) {
                tp.setColor(et.getContext().getResources().getColor(R.color.CT_1));
            } else {
                tp.setColor(et.getContext().getResources().getColor(R.color.CM));
            }
            tp.setUnderlineText(false);
        }

        @Override
        public int compareTo(@NonNull MyTextSpan o) {
            return et.getText().getSpanStart(this) - o.et.getText().getSpanStart(o);
        }
    }

}
