/*
 * Collapses long text to a set number of lines ending in an ellipsis and a tip string, and expands
 * or collapses it on a double tap or a tap on that tip. The six- and five-argument setText
 * overloads store the full text, restore the collapsed state from a caller-owned map and the
 * can-expand flag from a static map, and set the line limit. onDraw then calls resetText, which
 * cuts the text to fit the measured width and adds the reply-name, content and tip spans. All
 * touches go to a GestureDetector: a double tap toggles, a confirmed single tap reaches the span
 * under the finger or the listener, and a long press reaches the listener. Each toggle writes the
 * new state back into the caller's map so it is restored on the next binding.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import skin.support.widget.SkinCompatTextView;

/**
 * 文本省略展开处理
 */
public class MultipleLineEllipsisTextView extends SkinCompatTextView {
    //前缀
    private static final String sReplyNamePrefix = "回复 ",
            // 后缀
            sReplyNameSuffix = "：";
    /**
     * Put before the tip string to form the tail that resetText asks UIUtils.truncateText to
     * append.
     */
    public String ELLIPSIS = " … ";

    // Whether the text of each target can be expanded, kept across bindings
    private static HashMap<String, Boolean> sCanExpandMap = new HashMap<String, Boolean>();

    private GestureDetector mGestureDetector;
    private OnExpandableTextViewListener mExpandableListener;
    private OnToggleCollapseListener mToggleCollapseListener;

    /**
     * Raised around resetText's own setText calls so onTextChanged does not mark the view stale
     * again.
     */
    private boolean mProgrammaticChange;

    // full, untruncated text
    private String mFullText;
    /**
     * Line limit used while collapsed; setMutiMaxLine changes it.
     */
    private int mMaxLine = 4;

    /**
     * Zero means resetText adds no ForegroundColorSpan to the tip.
     */
    @ColorInt
    private int endDescColor = 0;


    /**
     * 是否展开
     */
    private boolean expandable = true;
    /**
     * isStale makes the next onDraw rerun resetText; canExpandTxt gates toggleTxtCollapseStatus,
     * so double taps do nothing while it is false.
     */
    private boolean isStale = true, //字符发生变化，就进行更新
            isCollapsed,
            canExpandTxt;

    /**
     * Tip text after ELLIPSIS; setText swaps in the link-post tip for LinkPost and puts END back
     * for other types.
     */
    private String end = "[双击展开]";

    private float mLineSpacingMultiplier = 1.0f;
    private float mLineAdditionalVerticalPadding = 0.0f;

    /**
     * When non-empty, resetText puts sReplyNamePrefix + this + sReplyNameSuffix in front of the
     * text and gives the name its own span.
     */
    private String memeber;
    /**
     * Caller-owned map from target id to collapsed state, read in setText and written on every
     * toggle.
     */
    private HashMap<String, Boolean> mCollapsedStatus;
    private String mTargetId;
    @TextType private int mType;
    private int mExpandTipResColor;

    public MultipleLineEllipsisTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleLineEllipsisTextView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        // Receives every touch through onTouchEvent.
        mGestureDetector = new GestureDetector(context, new MyGestureListener());

        setMovementMethod(ClickSpanLinkMovementMethod.getInstance());
    }

    public String getFullText() {
        return mFullText;
    }

    public MultipleLineEllipsisTextView(Context context) {
        this(context, null);
    }

    /**
     * Returns true without calling super, so the view consumes each event, the detector sees whole
     * gestures, and spans get clicks only through MyGestureListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.mLineAdditionalVerticalPadding = add;
        this.mLineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Outside changes mark the text stale so it is cut again before the next draw.
        if (!mProgrammaticChange) {
            isStale = true;
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Truncation waits until drawing because it needs getWidth(), which is only known after
        // layout.
        if (isStale && validVersion()) {
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * Sets the reply name first; the five-argument overload leaves memeber as it is.
     */
    public void setText(CharSequence text, HashMap<String, Boolean> collapsedStatus, String targetId, int expandTipResColor, @TextType int type, String member) {
        this.memeber = member;
        setText(text, collapsedStatus, targetId, expandTipResColor, type);
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setMutiMaxLine(int line) {
        mMaxLine = line;
    }

    /**
     * text must be non-null because toString is called on it.
     */
    public void setText(CharSequence text, HashMap<String, Boolean> collapsedStatus, String targetId, int expandTipResColor, @TextType int type) {

        mFullText = text.toString();

        // Other types restore END only when the link-post tip is still set, so a tip from setEnd
        // or setEndDesc survives.
        switch (type) {
            case TextType.LinkPost:
                end = "[查看全文]";
                break;
            default:
                if ("[查看全文]".equals(end)) {
                    end = END;
                }
                break;
        }
        // With SDK below 11 or expansion turned off, the text is shown whole with no line limit
        // and cannot be toggled.
        if (!validVersion() || !expandable) {
            setEllipsize(null);
            setMaxLines(Integer.MAX_VALUE);
            canExpandTxt = false;
            setText(text);
            return;
        }

        mExpandTipResColor = expandTipResColor;
        // Reset fields related to collapsed/expanded status
        canExpandTxt = false;

        mCollapsedStatus = collapsedStatus;
        mTargetId = targetId;
        // Defaults to collapsed when the map is null or has no entry for this target.
        boolean isCollapsed = true;
        if (mCollapsedStatus != null && mCollapsedStatus.containsKey(targetId)) {
            isCollapsed = collapsedStatus.get(targetId);
        }
        // Restores the flag from earlier bindings, because an expanded view cannot work it out
        // again from truncation.
        if (sCanExpandMap.containsKey(targetId)) canExpandTxt = sCanExpandMap.get(targetId);

        if (isCollapsed) {
            setMaxLines(mMaxLine);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
        this.isCollapsed = isCollapsed;
        // Passes through onTextChanged with mProgrammaticChange false, marking the view stale so
        // resetText runs at the next draw.
        setText(text);
        mType = type;
    }

    @Override
    public final  void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }


    /**
     * resetText and the collapse handling run only on API level 11 or later.
     */
    private boolean validVersion() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Does nothing unless resetText or a saved entry has marked the text as expandable.
     */
    private void toggleTxtCollapseStatus() {
        if (canExpandTxt) {
            isCollapsed = !isCollapsed;
            if (isCollapsed) {
                setMaxLines(mMaxLine);
            } else {
                setMaxLines(Integer.MAX_VALUE);
                showNotifyToUser();
            }
            if (mCollapsedStatus != null) {
                mCollapsedStatus.put(mTargetId, isCollapsed);
            }
            // Setting the full text marks the view stale, so the next draw cuts it again under the
            // new line limit.
            setText(mFullText);
            if (mToggleCollapseListener != null) {
                mToggleCollapseListener.onToggleCollapse(isCollapsed);
            }
        }
    }

    /**
     * Shows the double-tap-to-collapse toast on the first two expansions only: counts 0 and 1 pass
     * the check, and the stored count stops at 2.
     */
    private void showNotifyToUser() {
        int expandCount = AppInstances.getCommonPreference().getInt("kExpandTxtTipCount", 0);
        if (expandCount < 2) {
            ToastUtil.showLENGTH_SHORT("双击可收回");
            expandCount++;
            SharedPreferences.Editor editor = AppInstances.getCommonPreference().edit();
            editor.putInt("kExpandTxtTipCount", expandCount);
            editor.apply();
        }
    }



    /**
     * Get the maximum visible lines of TextView. Return -1 if the maximum value
     * can't not be determined.
     *
     * @return the number of maximum visible lines
     */
    @Override
    public int getMaxLines() {
        Class<TextView> textViewClassInstance = TextView.class;
        try {
            // get mMaxMode field value
            Field MaxMode = textViewClassInstance.getDeclaredField("mMaxMode");
            MaxMode.setAccessible(true);
            int mMaxMode = MaxMode.getInt(this);

            // get mMaximum field value
            Field Maximum = textViewClassInstance.getDeclaredField("mMaximum");
            Maximum.setAccessible(true);
            int maxLines = Maximum.getInt(this);

            // get LINES feild value
            Field LINES = textViewClassInstance.getDeclaredField("LINES");
            LINES.setAccessible(true);
            int mLINES = LINES.getInt(this);

            if (mMaxMode == mLINES) {
                return maxLines;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return -1;
    }

    private static final String END = "[双击展开]";
    private void resetText() {
        // Zero or negative width returns early and leaves isStale true, so the next draw tries
        // again.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (availableWidth <= 0)
            return;
        int maxLines = getMaxLines();

        // With the defaults the tail is " … " plus "[双击展开]", 3 + 6 = 9 characters, which becomes
        // endLength.
        String tailTip = ELLIPSIS + end;

        int endLength = 0;
        if (tailTip != null) endLength = tailTip.length();

        // Link posts are never cut here or made expandable; only the line limit from setText
        // applies.
        if (mType == TextType.LinkPost) {
            canExpandTxt = false;
            setText(mFullText);
            mProgrammaticChange = false;
        } else {
            // Empty text returns early and stays stale.
            if (TextUtils.isEmpty(mFullText)) return;
            // For member "abc" this is "回复 abc：", 3 + 3 + 1 = 7 characters.
            String replyName = TextUtils.isEmpty(memeber) ? "" : sReplyNamePrefix + memeber + sReplyNameSuffix;
            // The reply name is measured with the text so the cut leaves room for it. first is
            // read as whether the text was cut, second as the text to show.
            Pair<Boolean, String> truncatedText = UIUtils.truncateText(replyName + mFullText,
                    getPaint(), availableWidth, maxLines, tailTip);

            // While expanded, a false result leaves canExpandTxt as it was, which may be the value
            // restored from sCanExpandMap.
            if (truncatedText.first) {
                canExpandTxt = true;
                sCanExpandMap.put(mTargetId, canExpandTxt);
            } else if (isCollapsed) {
                canExpandTxt = false;
                sCanExpandMap.remove(mTargetId);
            }
            // Drops the reply-name characters from the front, using Math.min so a result shorter
            // than the name gives an empty string. The name is added back below so spans can be
            // placed at known offsets.
            String workingText = truncatedText.second.substring(Math.min(replyName.length(), truncatedText.second.length()));
            if (!TextUtils.isEmpty(memeber)) {
                workingText = sReplyNamePrefix + memeber + sReplyNameSuffix + workingText;
                SpannableString expandSString = new SpannableString(workingText);
                ContentClickableSpan contentSpan = new ContentClickableSpan();
                ReplyNameSpan replyNameSpan = new ReplyNameSpan();

                expandSString.setSpan(contentSpan, 0, sReplyNamePrefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // For "abc" this is 3 + 3 + 1 = 7, so the name span covers 3 to 7, including the
                // suffix.
                int replyNameEndIndex = sReplyNamePrefix.length() + memeber.length() + sReplyNameSuffix.length();
                expandSString.setSpan(replyNameSpan, sReplyNamePrefix.length(), replyNameEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                expandSString.setSpan(contentSpan, replyNameEndIndex, expandSString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                if (canExpandTxt) {
                    mProgrammaticChange = true;
                    try {
                        // Only collapsed text carries the tail, so when expanded the tip span
                        // starts at the end and covers nothing.
                        int menderEndLenght = 0;
                        if (isCollapsed) {
                            menderEndLenght = endLength;
                        }
                        ExpandableAreaClickableSpan expandSpan = new ExpandableAreaClickableSpan();
                        // The last endLength characters are taken as the tail: with length 40 and
                        // endLength 9, the span covers 31 to 40.
                        int expandCharStart = Math.max(0, workingText.length() - menderEndLenght);
                        expandSString.setSpan(expandSpan, expandCharStart, workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (endDescColor != 0) {
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(endDescColor);
                            expandSString.setSpan(colorSpan, expandCharStart, workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        setText(expandSString);
                    } finally {
                        mProgrammaticChange = false;
                    }
                } else {
                    ExpandableAreaClickableSpan expandSpan = new ExpandableAreaClickableSpan();
                    // Without expansion the tip span starts and ends at the text length, so no
                    // character can toggle.
                    int expandCharStart = Math.max(0, workingText.length() );
                    expandSString.setSpan(expandSpan, expandCharStart, workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (endDescColor != 0) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(endDescColor);
                        expandSString.setSpan(colorSpan, expandCharStart, workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    setText(expandSString);
                }
            } else if (canExpandTxt) {
                mProgrammaticChange = true;
                try {
                    if (isCollapsed) {
                        SpannableString ss = new SpannableString(workingText);
                        ExpandableAreaClickableSpan expandSpan = new ExpandableAreaClickableSpan();
                        int expandCharStart = Math.max(0, workingText.length() - endLength);
                        ss.setSpan(expandSpan, expandCharStart, workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (endDescColor != 0) {
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(endDescColor);
                            ss.setSpan(colorSpan, expandCharStart, workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        setText(ss);
                    } else {
                        setText(workingText);
                    }
                } finally {
                    mProgrammaticChange = false;
                }
            }
        }
        // Reached on every path except the early returns, which retry on the next draw.
        isStale = false;
    }

    public void setOnExpandableTextViewListener(OnExpandableTextViewListener l) {
        this.mExpandableListener = l;
    }

    public void setOnToggleCollapseListener(OnToggleCollapseListener l) {
        mToggleCollapseListener = l;
    }

    /**
     * Empty values are ignored, unlike setEnd.
     */
    public void setEndDesc(String end) {
        if (!TextUtils.isEmpty(end)) this.end = end;
    }

    /**
     * 设置结尾描述的颜色
     */
    public void setEndDescColor(@ColorInt int endDescColor) {
        // endDescColor drives the foreground span added in resetText, and mExpandTipResColor
        // drives the tip span's draw state.
        this.endDescColor = endDescColor;
        this.mExpandTipResColor = endDescColor;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }


    private class EllipsisHintSpan extends CharacterStyle {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.linkColor = mExpandTipResColor;
            ds.bgColor = getResources().getColor(R.color.transparent);
            ds.setColor(mExpandTipResColor);
        }
    }

    /**
     * Tapping the tip toggles the same way a double tap does. The tip is drawn in
     * mExpandTipResColor with no underline.
     */
    private class ExpandableAreaClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            toggleTxtCollapseStatus();
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.linkColor = mExpandTipResColor;
            ds.bgColor = getResources().getColor(R.color.transparent);
            ds.setColor(mExpandTipResColor);
        }
    }

    /**
     * Only LinkPost is treated differently in this class.
     */
    public @interface TextType {
        int Comment = 1;
        int TextPost = 2;
        int LinkPost = 3;
        int GodReview = 4;
        int TopicBrief = 5;
    }


    /**
     * 手势检测单击、双击
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleTxtCollapseStatus();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if(mExpandableListener!=null){
                mExpandableListener.onLongClick();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap arrives only after the double-tap timeout, so a double tap
            // never also counts as a click.
            boolean handled = false;
            CharSequence text = getText();
            if (text != null && !text.toString().equals("")) {
                if (text instanceof SpannableString || text instanceof SpannedString) {
                    int x = (int) e.getX();
                    int y = (int) e.getY();

                    // Turns the touch point into layout coordinates by removing the padding and
                    // adding the scroll offset.
                    x -= getTotalPaddingLeft();
                    y -= getTotalPaddingTop();

                    x += getScrollX();
                    y += getScrollY();

                    Layout layout = getLayout();
                    int line = layout.getLineForVertical(y);
                    ClickableSpan[] link;
                    int off = layout.getOffsetForHorizontal(line, x);
                    // The first clickable span at the touched offset gets the click. Plain strings
                    // skip this and go straight to the listener.
                    if (text instanceof SpannableString) {
                        SpannableString buffer = (SpannableString) text;
                        link = buffer.getSpans(off, off, ClickableSpan.class);
                    } else {
                        SpannedString buffer = (SpannedString) text;
                        link = buffer.getSpans(off, off, ClickableSpan.class);
                    }
                    if (link.length != 0) {
                        link[0].onClick(MultipleLineEllipsisTextView.this);
                        handled = true;
                    }
                }
            }

            // Taps that hit no span are reported as content clicks.
            if (!handled && mExpandableListener != null) {
                mExpandableListener.onClick(false);
            }
            return true;
        }
    }

    /**
     * A tap on the reply name reports onClick(true) and draws the name in CC_1 with no underline.
     */
    private class ReplyNameSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (mExpandableListener != null) {
                mExpandableListener.onClick(true);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int currentTextColor = getResources().getColor(R.color.CC_1);
            ds.setUnderlineText(false);
            ds.setColor(currentTextColor);
        }
    }

    /**
     * Keeps the view's current text color so the body looks unstyled while still reporting
     * onClick(false).
     */
    private class ContentClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (mExpandableListener != null) {
                mExpandableListener.onClick(false);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int currentTextColor = getCurrentTextColor();
            ds.setUnderlineText(false);
            ds.setColor(currentTextColor);
        }
    }


    /**
     * isReply is true only from the reply-name span; content spans and taps that miss every span
     * pass false.
     */
    public interface OnExpandableTextViewListener {
        void onClick(boolean isReply);

        void onLongClick();

    }

    /**
     * Gets the state after the toggle, true meaning collapsed.
     */
    public interface OnToggleCollapseListener {
        void onToggleCollapse(boolean isCollapsed);
    }
}
