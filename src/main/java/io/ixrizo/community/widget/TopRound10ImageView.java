/*
 * A WebImageView whose Fresco hierarchy is rebuilt in every constructor, rounding the two top
 * corners to 10dp and leaving the bottom corners square.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import io.ixrizo.community.utils.UIUtils;

public class TopRound10ImageView extends WebImageView {
    public TopRound10ImageView(Context context) {
        super(context);
        init();
    }

    public TopRound10ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopRound10ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public void init() {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        RoundingParams roundingParams = new RoundingParams();
        // Radii go in the order top-left, top-right, bottom-right, bottom-left, so only the top
        // corners are rounded.
        roundingParams.setCornersRadii(
                UIUtils.dpToPx(10),
                UIUtils.dpToPx(10),
                0,
                0);
        builder.setRoundingParams(roundingParams);
        // The new hierarchy replaces whichever one the superclass constructor set.
        setHierarchy(builder.build());
    }
}
