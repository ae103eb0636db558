/*
 * Classic pull-up footer for SmartRefreshLayout. Once loading is marked finished, it shows its own
 * all-loaded text instead of the library's and hides the arrow and progress indicator.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class BHClassicsFooter extends ClassicsFooter {
    /**
     * Public and not final, so any code can replace the all-loaded text. A new value shows at the
     * next switch to finished.
     */
    public static String ZY_REFRESH_FOOTER_ALLLOADED = "你已经抄到底了";

    public BHClassicsFooter(Context context) {
        super(context);
    }

    public BHClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BHClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean setLoadmoreFinished(boolean finished) {
        // Only a real change of state touches the views, so a repeated call with the same value
        // just returns true.
        if (mLoadmoreFinished != finished) {
            mLoadmoreFinished = finished;
            if (finished) {
                mTitleText.setText(ZY_REFRESH_FOOTER_ALLLOADED);
                mArrowView.setVisibility(GONE);
            } else {
                mTitleText.setText(REFRESH_FOOTER_PULLUP);
                mArrowView.setVisibility(VISIBLE);
            }

            // Whichever progress indicator is in use is stopped: the drawable if one exists,
            // otherwise the view's rotation is eased back to 0 over 300 ms.
            if (mProgressDrawable != null) {
                mProgressDrawable.stop();
            } else {
                mProgressView.animate().rotation(0f).setDuration(300);
            }
            mProgressView.setVisibility(GONE);
        }
        return true;
    }
}
