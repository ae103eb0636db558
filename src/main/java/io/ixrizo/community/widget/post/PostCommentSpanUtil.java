/*
 * Turns mention markers embedded in post text into plain "@nick " strings, and records each
 * replacement's character range and user id in a caller-supplied list. PostContentTextView then
 * uses that list to lay MemberSpan links over the converted text, which open the member's detail
 * screen.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.utils.BHPatterns;
import io.ixrizo.community.widget.PostCommentEditText;

import java.util.List;
import java.util.regex.Matcher;

public class PostCommentSpanUtil {

    /**
     * 包含At类型的json字符串转化成Actionable可识别的文字
     *
     */
    public String changeText(String text, List<SpanData> spanList){
        // Same conversion with no context; the context is not read during conversion.
        return changeText(null, text, spanList);
    }

    public String changeText(Context context, String text, List<SpanData> spanList){
        if(TextUtils.isEmpty(text)){
            // Null or empty input gives an empty string, and nothing is added to the list.
            return "";
        }

        //At 个人
        String endAtUser = "<pivot_at_user user={";
        // Each pass rewrites the first marker not yet handled, so the count is taken from the
        // unchanged input.
        int count = getCount(text, endAtUser);
        int searchFrom = 0;
        for(int i = 0; i < count; i++){
            // Each marker's segment runs to the next marker or to the end of the text; the mention
            // pattern is matched only within that segment.
            int startIndex = text.indexOf(endAtUser, searchFrom);
            int nextStart = text.indexOf(endAtUser, startIndex + endAtUser.length());
            String postContentSubStr;
            if(nextStart == -1){
                postContentSubStr = text.substring(startIndex);
            }else{
                postContentSubStr = text.substring(startIndex, nextStart);
            }
            Matcher mAt = BHPatterns.POST_COMMENT_REGULAR.matcher(postContentSubStr);
            if(mAt.find()){
                int start = mAt.start();
                int end = mAt.end();
                String str = postContentSubStr.substring(start, end);

                // The JSON runs from the first "{" to the last "}" inclusive.
                int startIndex1 = str.indexOf("{");
                int endIndex1 = str.lastIndexOf("}") + 1;
                String substring = str.substring(startIndex1, endIndex1);
                JSONObject json = JSON.parseObject(substring);
                // A marker without a non-empty uid and nick is left unchanged, and the search
                // moves past it so the next pass finds the following marker.
                if(!json.containsKey("uid") || !json.containsKey("nick") || TextUtils.isEmpty(json.getString("uid")) || TextUtils.isEmpty(json.getString("nick"))){
                    searchFrom = startIndex + endAtUser.length();
                    continue;
                }
                String uid = json.getString("uid");
                String nick = "@"+json.getString("nick") + " ";

                // Replaces end - start characters from the marker's position with the nick,
                // treating the match as starting where the marker does. For nick "Ann", "@Ann " is
                // 5 characters.
                text = text.substring(0, startIndex) + nick + text.substring(startIndex + (end - start));
                // Ranges are in the text as it stands after this replacement; later replacements
                // occur only to the right, so earlier ranges stay valid.
                SpanData sd = new SpanData(startIndex, startIndex + nick.length(), new PostCommentEditText.RealValueJson(uid, nick));
                if(spanList != null){
                    spanList.add(sd);
                }
            }
        }
        return text;
    }


    /**
     * Counts occurrences that do not overlap by recursing on the text after each match; two
     * markers give 2, none gives 0.
     */
    private int getCount(String text, String endStr){

        int i1 = text.indexOf(endStr);
        if(i1 == -1){
            return 0;
        }
        return (getCount(text.substring(i1 + endStr.length()), endStr) + 1);

    }


    /**
     * A character range in converted text, with start inclusive and end exclusive, plus the
     * mentioned user's id and display nick.
     */
    public static class SpanData{

        public int start;
        public int end;
        public PostCommentEditText.RealValueJson valueJson;

        public SpanData(int start, int end, PostCommentEditText.RealValueJson valueJson) {
            this.start = start;
            this.end = end;
            this.valueJson = valueJson;
        }

    }

    public static class MemberSpan extends ClickableSpan {

        private Context context;
        private String uid;

        public MemberSpan(Context context, String uid){
            this.context = context;
            this.uid = uid;
        }

        @Override
        public void onClick(View widget) {
            MemberDetailActivity.open(context, uid);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            // Mentions use the CC_1 color with no underline.
            paint.setColor(context.getResources().getColor(R.color.CC_1));
            paint.setUnderlineText(false);
        }

    }


}
