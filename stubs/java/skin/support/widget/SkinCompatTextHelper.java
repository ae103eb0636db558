package skin.support.widget;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import skin.support.R;
import skin.support.content.res.SkinCompatResources;
import skin.support.widget.helper.SkinCompatHelper;

/**
 * Stand-in for skin-support 3.x (com.ximsfei:skin-support): remembers a text view's text and
 * hint colour resources (directly or through its text appearance) and sets them from the
 * current skin's resources.
 */
public class SkinCompatTextHelper extends SkinCompatHelper {

    private final TextView mView;
    private int mTextColorResId = INVALID_ID;
    private int mTextColorHintResId = INVALID_ID;

    public SkinCompatTextHelper(TextView view) {
        mView = view;
    }

    /**
     * Reads only text and hint colours; skin-support's helper also records compound drawables such
     * as drawableLeft, which here keep their inflated images.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs,
                R.styleable.SkinTextHelper, defStyleAttr, 0);
        int appearance = a.getResourceId(R.styleable.SkinTextHelper_android_textAppearance, INVALID_ID);
        readColors(a);
        a.recycle();
        if (appearance != INVALID_ID) {
            // colours set on the view itself win over those of its text appearance
            TypedArray ap = mView.getContext().obtainStyledAttributes(appearance, R.styleable.SkinTextHelper);
            int color = mTextColorResId;
            int hint = mTextColorHintResId;
            readColors(ap);
            ap.recycle();
            if (color != INVALID_ID) {
                mTextColorResId = color;
            }
            if (hint != INVALID_ID) {
                mTextColorHintResId = hint;
            }
        }
        applySkin();
    }

    private void readColors(TypedArray a) {
        if (a.hasValue(R.styleable.SkinTextHelper_android_textColor)) {
            mTextColorResId = a.getResourceId(R.styleable.SkinTextHelper_android_textColor, INVALID_ID);
        }
        if (a.hasValue(R.styleable.SkinTextHelper_android_textColorHint)) {
            mTextColorHintResId = a.getResourceId(R.styleable.SkinTextHelper_android_textColorHint, INVALID_ID);
        }
    }

    @Override
    public void applySkin() {
        SkinCompatResources resources = SkinCompatResources.getInstance();
        mTextColorResId = checkResourceId(mTextColorResId);
        if (mTextColorResId != INVALID_ID) {
            ColorStateList color = resources.getColorStateList(mTextColorResId);
            if (color != null) {
                mView.setTextColor(color);
            }
        }
        mTextColorHintResId = checkResourceId(mTextColorHintResId);
        if (mTextColorHintResId != INVALID_ID) {
            ColorStateList hint = resources.getColorStateList(mTextColorHintResId);
            if (hint != null) {
                mView.setHintTextColor(hint);
            }
        }
    }
}
