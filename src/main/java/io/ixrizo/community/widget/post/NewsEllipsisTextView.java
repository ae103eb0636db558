/*
 * Shows post text clipped to a set number of lines with a tappable tail, and toggles between
 * collapsed and full text on a double tap or a tap on the tail. The caller's setText with a target
 * id records the full text, the line limit and the collapse state, and the text change marks the
 * view stale. The next onDraw, once the width is known, calls resetText, which truncates the text,
 * adds the tail and bold-title spans, and clears the stale flag. Touches go through a
 * GestureDetector that resolves taps on clickable spans by hand. Whether an item can expand is
 * cached in a static map by target id, so recycled views sharing that id reuse it.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;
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

public class NewsEllipsisTextView extends SkinCompatTextView {

    /**
     * Separator placed between the truncated text and the tail label; its length counts toward the
     * tail span's width.
     */
    public String ELLIPSIS = " … ";
    //最大显示的行数
    private int mMaxLine = 4;
    /**
     * Default tail label; LinkPost text swaps in a different label, and setEndDesc can replace it.
     */
    private static final String END = "[双击展开]";
    private String end = END;

    /**
     * True when the shown text no longer matches the last resetText result; onDraw rebuilds while
     * it is set.
     */
    private boolean isStale = true;

    @ColorInt
    private int endDescColor = 0;

    private float mLineSpacingMultiplier = 1.0f;
    private float mLineAdditionalVerticalPadding = 0.0f;

    // 默认可以展开
    private boolean expandable = true;
    // 可以展开的文字
    private boolean canExpandTxt;

    private OnToggleCollapseListener mToggleCollapseListener;

    /**
     * Shared by every instance: target ids whose text overflowed the collapsed limit map to true,
     * so a rebound view knows it can expand before it is measured again.
     */
    private static HashMap<String, Boolean> sCanExpandMap = new HashMap<>();
    /**
     * Caller-owned map of target id to collapsed state; toggling writes the new state back so it
     * survives rebinding.
     */
    private HashMap<String, Boolean> mCollapsedStatus;
    private boolean isCollapsed;
    private String mTargetId;

    /**
     * While true, onTextChanged leaves isStale alone, so text set by resetText itself does not
     * mark the view stale again.
     */
    private boolean mProgrammaticChange;
    private String mFullText;

    private OnExpandableTextViewListener mExpandableListener;

    @TextType
    private int mType;

    private static final String sReplyNamePrefix = "回复 ";
    private static final String sReplyNameSuffix = "：";

    private int mExpandTipResColor;

    private GestureDetector mGestureDetector;

    /**
     * Integer constants for the kind of text shown; only LinkPost changes behavior here, forcing
     * full display and its own tail label.
     */
    public @interface TextType {

        int Comment = 1;   //普通话题
        int TextPost = 2;  //文本话题
        int LinkPost = 3;  //链接话题
        int GodReview = 4; //大神点映
        int TopicBrief = 5; //简介

    }


    public NewsEllipsisTextView(Context context) {
        this(context, null);
    }

    public NewsEllipsisTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
        // Clickable spans are otherwise resolved in onSingleTapConfirmed, because onTouchEvent
        // never passes events to the superclass.
        setMovementMethod(ClickSpanLinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes only to the gesture detector and true is returned, so TextView's own
        // touch handling never sees these events.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once a double tap is ruled out, so a double tap toggles without also
            // clicking a span.
            boolean handled = false;
            CharSequence text = getText();
            if (text != null && !text.toString().equals("")
                    && (text instanceof SpannableString || text instanceof SpannedString)) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // Converts the touch point into layout coordinates: remove padding, then add
                // scroll, before asking the layout for the line and character offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link;
                if(text instanceof SpannableString){
                    link = ((SpannableString) text).getSpans(off, off, ClickableSpan.class);
                }else{
                    link = ((SpannedString) text).getSpans(off, off, ClickableSpan.class);
                }

                // Only the first span at the touched offset is clicked; a tap on plain text falls
                // through to the listener.
                if (link.length != 0) {
                    link[0].onClick(NewsEllipsisTextView.this);
                    handled = true;
                }
            }
            if (!handled) {
                if (mExpandableListener != null) {
                    mExpandableListener.onClick(false);
                }
            }

            // Always reports the tap as consumed, handled or not.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleTxtCollapseStatus();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (mExpandableListener != null) {
                mExpandableListener.onLongClick();
            }
        }
    }

    /**
     * 设置改变LineSpacing
     *
     * @param add  额外的行间距
     * @param mult 行间距倍数
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored before delegating; the superclass applies the spacing itself.
        mLineAdditionalVerticalPadding = add;
        mLineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!mProgrammaticChange) {
            // Any outside change to the text, including setText(CharSequence) from callers, makes
            // the next draw rebuild the truncation.
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilding here rather than in setText means the real width is known; if resetText
        // returns early the flag stays set and the next draw retries.
        if (isStale && validVersion()) {
            resetText();
        }
        super.onDraw(canvas);
    }

    public String getFullText() {
        return mFullText;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    @Override
    public int getMaxLines() {
        Class textViewClassInstance = TextView.class;
        try {
            Field maxModeField = textViewClassInstance.getDeclaredField("mMaxMode");
            maxModeField.setAccessible(true);
            int mMaxMode = maxModeField.getInt(this);
            Field maximumField = textViewClassInstance.getDeclaredField("mMaximum");
            maximumField.setAccessible(true);
            int mMaximum = maximumField.getInt(this);
            Field linesField = textViewClassInstance.getDeclaredField("LINES");
            linesField.setAccessible(true);
            int mLINES = linesField.getInt(this);
            if (mMaxMode == mLINES) {
                return mMaximum;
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

    public void setMutiMaxLine(int line) {
        mMaxLine = line;
    }

    /**
     * @param beforeText
     * @param collapsedStatus
     * @param targetId
     * @param expandTipResColor
     * @param type              文字类型，可能后续折叠文本类型有需求不一样，比如以后的历史展开
     */
    public void setText(CharSequence beforeText, HashMap<String, Boolean> collapsedStatus, String targetId,
                        int expandTipResColor, @TextType int type) {
        // Calls toString on beforeText, so null is not accepted; spans in beforeText are dropped
        // from the text later rebuilt by resetText.
        mFullText = beforeText.toString();
        switch (type) {
            case TextType.LinkPost:
                end = "[查看全文]";
                break;
            default:
                // Restores the default only if the link label is left over from a LinkPost
                // binding, so a label from setEndDesc is kept.
                if ("[查看全文]".equals(end)) {
                    end = END;
                }
                break;
        }
        // Below API 11 or when expansion is off, the whole text is shown with no limit and no
        // tail, and no collapse state is stored.
        if (!validVersion() || !expandable) {
            setEllipsize(null);
            setMaxLines(Integer.MAX_VALUE);
            canExpandTxt = false;
            setText(beforeText);
            return;
        }
        mExpandTipResColor = expandTipResColor;
        canExpandTxt = false;
        mCollapsedStatus = collapsedStatus;
        mTargetId = targetId;
        // Ids missing from the caller's map start collapsed.
        boolean isCollapsed = true;
        if (mCollapsedStatus != null && mCollapsedStatus.containsKey(targetId)) {
            isCollapsed = collapsedStatus.get(targetId);
        }
        // 判断当前是否可以展示查看更多，如果不可以展开，查看更多icon就不用出来了
        if (sCanExpandMap.containsKey(targetId)) {
            // Without a cached entry canExpandTxt stays false until resetText measures the text.
            canExpandTxt = sCanExpandMap.get(targetId);
        }
        if (isCollapsed) {
            setMaxLines(mMaxLine);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
        this.isCollapsed = isCollapsed;
        // This marks the view stale, so resetText runs at the next draw; mType is assigned right
        // after and is therefore set before resetText reads it.
        setText(beforeText);
        mType = type;
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    private boolean validVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private void toggleTxtCollapseStatus() {
        // Text that fit within the collapsed limit cannot be toggled.
        if (!canExpandTxt) {
            return;
        }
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
        // Resetting the full text marks the view stale, so the next draw truncates again under the
        // new line limit.
        setText(mFullText);
        if (mToggleCollapseListener != null) {
            mToggleCollapseListener.onToggleCollapse(isCollapsed);
        }
    }

    private void showNotifyToUser() {
        // Counts expansions in shared preferences; the hint toast appears on the first two only
        // (counts 0 and 1), then never again.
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
     * 重置文字
     */
    private void resetText() {
        int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is zero; returning without clearing isStale defers the rebuild
        // to a later draw.
        if (textWidth <= 0) {
            return;
        }
        int maxLines = getMaxLines();
        // With the default label this is 3 + 6 = 9 characters, the width of the clickable tail.
        String tailTip = ELLIPSIS + end;
        int txtTailTipLen = 0;
        if (tailTip != null) {
            txtTailTipLen = tailTip.length();
        }
        if (mType == TextType.LinkPost) {
            // 链接文章的就是全部展示
            canExpandTxt = false;
            setMaxLines(Integer.MAX_VALUE);
            setText(mFullText);
            mProgrammaticChange = false;
        } else {
            if (TextUtils.isEmpty(mFullText)) {
                return;
            }
            // The first value reports whether the text had to be cut to fit maxLines with the tail
            // added; the second is the text to show.
            Pair<Boolean, String> pair = UIUtils.truncateText(mFullText, getPaint(), textWidth, maxLines, ELLIPSIS + end);
            if (pair.first) {
                canExpandTxt = true;
                sCanExpandMap.put(mTargetId, canExpandTxt);
            } else if (isCollapsed) {
                canExpandTxt = false;
                sCanExpandMap.remove(mTargetId);
            }
            String workingText = pair.second;
            TitleSpan titleSpan = new TitleSpan();
            // Finds a 【…】 title; i2 is one past the closing mark and is 0 when it is missing,
            // which fails the i2 > i1 checks. For "【News】 body", i1 = 0 and i2 = 6.
            int i1 = workingText.indexOf("【");
            int i2 = workingText.indexOf("】") + 1;
            if (canExpandTxt) {
                mProgrammaticChange = true;
                try {
                    if (isCollapsed) {
                        SpannableString spannableString = new SpannableString(workingText);
                        ExpandableAreaClickableSpan expandableAreaClickableSpan = new ExpandableAreaClickableSpan();
                        // Example: a 120-character truncated text with the 9-character tail gives
                        // 111, so characters 111 to 119 form the tap target that toggles.
                        int clickStartIndex = Math.max(0, workingText.length() - txtTailTipLen);
                        spannableString.setSpan(expandableAreaClickableSpan, clickStartIndex, workingText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The bold title span is added only when it ends before the tail, so the
                        // two spans never overlap.
                        if (i1 >= 0 && i2 >= 0 && i2 > i1 && i2 < clickStartIndex) {
                            spannableString.setSpan(titleSpan, i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if (endDescColor != 0) {
                            spannableString.setSpan(new ForegroundColorSpan(endDescColor), clickStartIndex,
                                    workingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        setText(spannableString);
                    } else {
                        SpannableString spannableString = new SpannableString(workingText);
                        if (i1 >= 0 && i2 >= 0 && i2 > i1) {
                            spannableString.setSpan(titleSpan, i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        setText(spannableString);
                    }
                } finally {
                    // Cleared in finally so a failure while building spans does not leave later
                    // outside text changes ignored.
                    mProgrammaticChange = false;
                }
            } else {
                SpannableString spannableString = new SpannableString(workingText);
                if (i1 >= 0 && i2 >= 0 && i2 > i1) {
                    spannableString.setSpan(titleSpan, i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(spannableString);
            }
        }
        // Reached only after the text was rebuilt; the early returns above leave the view stale.
        isStale = false;
    }

    public void setOnExpandableTextViewListener(OnExpandableTextViewListener expandableTextViewListener) {
        mExpandableListener = expandableTextViewListener;
    }

    public void setOnToggleCollapseListener(OnToggleCollapseListener toggleCollapseListener) {
        mToggleCollapseListener = toggleCollapseListener;
    }

    public void setEndDesc(String endDesc) {
        // Null or empty labels are ignored, keeping the current one.
        if (!TextUtils.isEmpty(endDesc)) {
            end = endDesc;
        }
    }

    public void setEndDescColor(int endDescColor) {
        // One color serves both the tail's color span and the drawing color of the tail's
        // clickable span.
        this.endDescColor = endDescColor;
        this.mExpandTipResColor = endDescColor;
    }

    public void setExpandable(boolean expandable) {
        // Takes effect at the next call to the five-argument setText, not on text already shown.
        this.expandable = expandable;
    }

    private class ContentClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (mExpandableListener != null) {
                mExpandableListener.onClick(false);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the view's current text color without underline, so the span looks like plain
            // text.
            super.updateDrawState(ds);
            int color = getCurrentTextColor();
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }

    private class TitleSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (mExpandableListener != null) {
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int color = getCurrentTextColor();
            ds.setUnderlineText(false);
            ds.setColor(color);
            // Draws the 【…】 title in bold in the normal text color.
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private class ExpandableAreaClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // A single tap on the tail toggles just as a double tap does; it is reached through
            // the span lookup in onSingleTapConfirmed.
            toggleTxtCollapseStatus();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.linkColor = mExpandTipResColor;
            // Transparent background so pressing the tail shows no highlight block.
            ds.bgColor = getResources().getColor(R.color.transparent);
            ds.setColor(mExpandTipResColor);
        }
    }

    private class EllipsisHintSpan extends CharacterStyle {
        /**
         * Same look as the tail's clickable span but with no click behavior.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.linkColor = mExpandTipResColor;
            ds.bgColor = getResources().getColor(R.color.transparent);
            ds.setColor(mExpandTipResColor);
        }
    }

    public interface OnToggleCollapseListener {
        /**
         * Called after the toggle with the new state, once the full text has been reset.
         */
        void onToggleCollapse(boolean isCollapsed);
    }

    public interface OnExpandableTextViewListener {
        /**
         * Called with false for single taps that hit no clickable span.
         */
        void onClick(boolean status);

        void onLongClick();
    }
}
