/*
 * Builds a vertical list of vote option inputs for a post. It starts with two fixed rows, and
 * callers can add rows up to ten. Each row is inflated from a layout; its EditText goes into
 * optionText in the same order as the child views, so list indexes and child indexes stay aligned.
 * Text edits refresh a per-row character counter and recompute whether the first two options are
 * filled. The result is reported through OnTwoOptionsFinish. fillData rebuilds the rows from saved
 * options, and the two getters read them back out.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.OptionJson;
import io.ixrizo.community.widget.PostCreateTipPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发布帖子页面填写投票选项
 */

public class InputVoteOption extends LinearLayout {

    /**
     * Holds one EditText per row, in child order; removeOption relies on this to map a child index
     * to a list index.
     */
    private List<EditText> optionText;

    /**
     * Cached result of the last onOptionChanged call; true only when at least two rows exist and
     * rows 0 and 1 are both non-empty.
     */
    private boolean isTwoOptionsFinish;
    private OnTwoOptionsFinish onTwoOptionsFinish;
    public interface OnTwoOptionsFinish{
        void onTwoOptionsFinished(boolean isTwoOptionsFinish);
    }

    /**
     * Only ever set to true here, so the over-limit popup appears at most once for the life of
     * this view.
     */
    private boolean isShowPop;
    private OnFocusChanged onFocusChanged;

    public InputVoteOption(Context context) {
        this(context, null);
    }

    public InputVoteOption(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputVoteOption(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The two initial rows get no remove button, which keeps the minimum of two options.
     */
    private void init(){
        optionText=new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
        createOptionItem(false);
        createOptionItem(false);
    }

    /**
     * Appends one row. It must add the EditText to optionText before setting the hint, because the
     * hint number is the new list size: with two rows present, the third row's hint shows 3.
     */
    private void createOptionItem(boolean isCloseShow, String optionTextStr){

        final View item= LayoutInflater.from(getContext()).inflate(R.layout.layout_input_vote_option,null);
        final EditText editText=item.findViewById(R.id.ed_option);
        final TextView tv_count=item.findViewById(R.id.tip_char_limit);
        final AppCompatImageView text_close=item.findViewById(R.id.text_close);
        text_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides this clear icon again and
                // recomputes the two-option state.
                editText.setText("");
            }
        });
        // Only rows created with isCloseShow get a visible remove button wired to removeOption.
        if (isCloseShow){
            View close = item.findViewById(R.id.close);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOption(item);
                }
            });
            close.setVisibility(VISIBLE);
        }
        optionText.add(editText);
        editText.setHint(String.format(Locale.getDefault(),"选项 %d",optionText.size()));
        // Prefilled text is set before the watcher is attached, so the counter is updated here
        // directly and no change callback runs.
        if (!TextUtils.isEmpty(optionTextStr)) {
            editText.setText(optionTextStr);
            setTextCount(optionTextStr.length(), tv_count);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter update is posted to the EditText's message queue, so it runs after
                // the current text-change callback returns.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextCount(s.length(), tv_count);
                    }
                });
                onOptionChanged();
                text_close.setVisibility(s.length()>0?VISIBLE:INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported; losing focus sends nothing.
                if(hasFocus){
                    if(onFocusChanged!=null){
                        onFocusChanged.onFocus(InputVoteOption.this,true);
                    }
                }
            }
        });
        addView(item);
    }

    private void createOptionItem(boolean isCloseShow) {
        createOptionItem(isCloseShow,null);
    }

    /**
     * Removes a row when its index is within both the child list and optionText. The remaining
     * rows after it are then renumbered.
     */
    private void removeOption(View view){
        int index=indexOfChild(view);
        if(index>=0&&index<optionText.size()){
            optionText.remove(index);
            removeView(view);
            // renumber the hints of the options that followed the removed one
            for (int i=index;i<getChildCount();i++){
                View child=getChildAt(i);
                if(child==null){
                    continue;
                }
                EditText editText=child.findViewById(R.id.ed_option);
                // Hints use the 1-based position; removing row 3 of 5 makes the old fourth and
                // fifth rows show 3 and 4.
                editText.setHint(String.format(Locale.getDefault(),"选项 %d",i+1));
            }
        }
    }

    /**
     * Shows "len/26". Above 26 characters the counter takes the CR colour and the tip popup may
     * appear; otherwise it uses CT_3. For example, 27 characters shows 27/26 in CR.
     */
    private void setTextCount(int len, TextView tv_text_count){
        tv_text_count.setText(String.format(Locale.getDefault(),"%d/26",len));
        if (len>26){
            tv_text_count.setTextColor(getResources().getColor(R.color.CR));
            if(!isShowPop){
                isShowPop=true;
                PostCreateTipPopupWindow popupWindow=new PostCreateTipPopupWindow(getContext());
                popupWindow.show(tv_text_count,true,"选项最多包括26个字");
            }
        }else {
            tv_text_count.setTextColor(getResources().getColor(R.color.CT_3));
        }
    }

    private void onOptionChanged(){
        isTwoOptionsFinish=optionText.size()>1&&!TextUtils.isEmpty(optionText.get(0).getText().toString())&&!TextUtils.isEmpty(optionText.get(1).getText().toString());
        if(onTwoOptionsFinish!=null){
            onTwoOptionsFinish.onTwoOptionsFinished(isTwoOptionsFinish);
        }
    }

    public void setOnTwoOptionsFinish(OnTwoOptionsFinish onTwoOptionsFinish) {
        this.onTwoOptionsFinish = onTwoOptionsFinish;
    }

    public void setOnFocusChanged(OnFocusChanged onFocusChanged) {
        this.onFocusChanged = onFocusChanged;
    }

    public boolean isTwoOptionsFinish() {
        return isTwoOptionsFinish;
    }

    /**
     * Returns false without adding a row once ten options exist. Rows added here are always
     * removable.
     */
    public boolean addOption(){
        if(optionText.size()<10){
            createOptionItem(true);
        }else {
            return false;
        }
        return true;
    }

    /**
     * A null list leaves the view unchanged. Otherwise all rows are rebuilt, padding to two rows
     * when fewer are given, and rows from the third onward get remove buttons.
     */
    public void fillData(List<OptionJson> optionJsons){
        if(optionJsons!=null){
            optionText.clear();
            removeAllViews();
            if(optionJsons.size()==0){
                createOptionItem(false);
                createOptionItem(false);
            }else if(optionJsons.size()==1){
                createOptionItem(false,optionJsons.get(0).text);
                createOptionItem(false);
            }else{
                int index=0;
                for (OptionJson optionJson:optionJsons){
                    createOptionItem(index>1,optionJson.text);
                    index++;
                }
            }
            // Rows rebuilt here set their text before their watchers attach, so the finish state
            // must be recomputed explicitly.
            onOptionChanged();
        }
    }

    /**
     * Returns every row's raw text, empty rows included, in display order.
     */
    public List<OptionJson> getOptionText(){
        List<OptionJson> optionJsons=new ArrayList<>();
        for (EditText editText:optionText){
            OptionJson optionJson=new OptionJson();
            optionJson.text=editText.getText().toString();
            optionJsons.add(optionJson);
        }
        return optionJsons;
    }

    /**
     * Skips empty rows, then trims and strips newline characters. For example, " a\nb " becomes
     * "ab", while a row of only spaces is still added as an empty string.
     */
    public List<OptionJson> getOptionTextWithTrim(){
        List<OptionJson> optionJsons=new ArrayList<>();
        for (EditText editText:optionText){
            OptionJson optionJson=new OptionJson();
            String str=editText.getText().toString();
            if(!TextUtils.isEmpty(str)){
                optionJson.text = str.trim().replace("\n", "").replace("\r", "");
                optionJsons.add(optionJson);
            }
        }
        return optionJsons;
    }

    public interface OnFocusChanged{
        void onFocus(View optionsView, boolean focus);
    }

}
