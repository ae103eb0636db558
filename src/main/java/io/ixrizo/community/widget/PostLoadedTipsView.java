/*
 * Tip banner. Each constructor inflates view_postloaded_tips into this LinearLayout and keeps its
 * content label and background layout, which setText and setTipBackground then update.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;

public class PostLoadedTipsView extends LinearLayout {

    private TextView mContentLabel;
    private LinearLayout tipBg;

    public PostLoadedTipsView(Context context) {
        super(context);
        init(context);
    }

    public PostLoadedTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostLoadedTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated views as children of this layout, which
        // is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.view_postloaded_tips, this);
        mContentLabel = (TextView) findViewById(R.id.content_label);
        tipBg = (LinearLayout) findViewById(R.id.tip_layout);
    }

    public void setText(CharSequence text) {
        mContentLabel.setText(text);
    }

    public void setTipBackground(@DrawableRes int bgRes) {
        // tipBg is null if the layout has no tip_layout view, and then the call does nothing;
        // setText has no such check.
        if (tipBg != null) {
            tipBg.setBackgroundResource(bgRes);
        }
    }
}
