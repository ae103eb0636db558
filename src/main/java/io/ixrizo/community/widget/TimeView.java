/*
 * Draws an analog clock face from three stacked images (background, hour hand and minute hand),
 * and setTime turns the hands to the hour and minute taken from a timestamp.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.BHTimeUtils;

public class TimeView extends FrameLayout{
    private ImageView minuteImageView;
    private ImageView houtImageView;
    private ImageView bgImageView;

    public TimeView(Context context) {
        super(context);
        init();
    }

    public TimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order of addView sets the drawing order: background at the bottom, then the hour hand,
     * with the minute hand on top.
     */
    private void init(){
        houtImageView = new ImageView(getContext());
        minuteImageView = new ImageView(getContext());
        bgImageView = new ImageView(getContext());
        houtImageView.setImageResource(R.drawable.ic_hour);
        minuteImageView.setImageResource(R.drawable.ic_minute);
        bgImageView.setImageResource(R.drawable.ic_time_bg);
        addView(bgImageView);
        addView(houtImageView);
        addView(minuteImageView);

    }

    public void setTime(long time){
        int hour = BHTimeUtils.getHourFormat(time);
        int minute = BHTimeUtils.getMinuteFormat(time);
        // The hour hand turns 30° per hour on a 12-hour dial plus 0.5° per minute; at 14:30 that
        // is 2×30 + 30/60×30 = 75°, and the compound assignment truncates it to an int.
        int rotationHour = (int) ((hour % 12) * 30F);
        rotationHour += minute/60f * 30F;
        // The minute hand turns 6° per minute, so 30 minutes gives 180°.
        int rotationMin = minute * 6;
        houtImageView.setRotation(rotationHour);
        minuteImageView.setRotation(rotationMin);
    }
}
