/*
 * A TabWidget whose background can follow the current skin. A SkinCompatBackgroundHelper reads the
 * background attributes at construction, records later resource changes, and reapplies the
 * background when applySkin is called.
 */
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabWidget;

import skin.support.widget.helper.SkinCompatBackgroundHelper;

public class SkinCompatTabWidget extends TabWidget implements SkinCompatSupportable {

    private SkinCompatBackgroundHelper mBackgroundHelper;

    public SkinCompatTabWidget(Context context) {
        this(context, null);
    }

    public SkinCompatTabWidget(Context context, AttributeSet attrs) {
        // Falls back to the platform tab widget style when no style attribute is given.
        this(context, attrs, android.R.attr.tabWidgetStyle);
    }

    public SkinCompatTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // The helper is still null while the super constructor runs, so this check covers any call
        // made from there.
        if (mBackgroundHelper != null) {
            mBackgroundHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void applySkin() {
        if (mBackgroundHelper != null) {
            mBackgroundHelper.applySkin();
        }
    }
}
