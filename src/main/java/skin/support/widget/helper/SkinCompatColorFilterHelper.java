/*
 * Applies a skinnable color filter to an ImageView. The constructor seeds the color resource with
 * a default, and loadFromAttributes may override it or turn filtering off from layout attributes
 * before calling applySkin once. applySkin looks up the color through SkinCompatResources on each
 * call, so calling it again after a skin change refreshes the filter.
 */
package skin.support.widget.helper;

import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import skin.support.R;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatColorFilterHelper extends SkinCompatHelper {

    private final ImageView mView;
    @ColorRes
    private int mColorResId = INVALID_ID;
    /**
     * Once set false from attributes, applySkin returns before touching the view, so any filter
     * already on it stays.
     */
    private boolean useColorFilter = true;

    public SkinCompatColorFilterHelper(ImageView view, @ColorRes int defaultColor) {
        mView = view;
        mColorResId = defaultColor;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs,
                R.styleable.SkinColorFilterHelper,
                defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.SkinColorFilterHelper_colorFilterEnable)) {
                useColorFilter = a.getBoolean(R.styleable.SkinColorFilterHelper_colorFilterEnable, true);
            }
            // A reference that resolves to INVALID_ID keeps the constructor default.
            if (useColorFilter && a.hasValue(R.styleable.SkinColorFilterHelper_colorFilter)) {
                int id = a.getResourceId(R.styleable.SkinColorFilterHelper_colorFilter, INVALID_ID);
                if (id != INVALID_ID) {
                    mColorResId = id;
                }
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        applySkin();
    }

    @Override
    public void applySkin() {
        if (!useColorFilter) {
            return;
        }
        // The checked id is stored back, so a system id becomes INVALID_ID and every later call
        // returns early.
        mColorResId = checkResourceId(mColorResId);
        if (mColorResId == INVALID_ID) {
            return;
        }
        SkinCompatResources resources = SkinCompatResources.getInstance();
        if (resources == null) {
            return;
        }
        int colorId = resources.getColor(mColorResId);
        // A color of 0 (transparent) removes the filter
        if (colorId == 0) {
            mView.clearColorFilter();
            return;
        }
        mView.setColorFilter(colorId);
    }
}
