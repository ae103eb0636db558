/*
 * Paints a badge over one grid image according to the type chosen at construction: type 1 puts a
 * long-image icon in the bottom-right corner, type 2 centers a GIF icon, and any other value draws
 * nothing. The overlay is set on the drawee hierarchy, so it is drawn over the image within the
 * bounds the hierarchy gives it.
 */
package io.ixrizo.community.widget.post;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.UIUtils;

import skin.support.content.res.SkinCompatResources;

public class ImageOverlayDrawable extends Drawable {

    private static final int LONG_PIC_MARGIN_BOTTOM = UIUtils.dpToPx(7f);
    private static final int LONG_PIC_MARGIN_RIGHT = UIUtils.dpToPx(8f);
    private static final int LONG_PIC_WIDTH = UIUtils.dpToPx(32f);
    private static final int LONG_PIC_HEIGHT = UIUtils.dpToPx(18f);
    private static final int LONG_PIC_TEXT_SIZE = UIUtils.dpToPx(10f);
    private static final int LONG_PIC_ROUND = UIUtils.dpToPx(5f);
    private static final int SINGLE_VIDEO_TIP_TEXTSIZE = UIUtils.dpToPx(12f);

    private int imageType;//0，普通单图 1，长图 2,gif类型
    private int playCnt;
    private int danmuCnt;
    private long duration;

    public ImageOverlayDrawable(int imageType) {
        super();
        this.imageType = imageType;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int left = getBounds().left;
        int right = getBounds().right;
        int top = getBounds().top;
        int bottom = getBounds().bottom;
        // A 4dp inset from the right and bottom edges of the bounds is applied to the long-image
        // icon.
        int margin = UIUtils.dpToPx(4);
        if (imageType == 1){
            Paint paint = new Paint();
            paint.setColor(
              Color.parseColor("#33000000")
            );

            int rectStartX = right - LONG_PIC_MARGIN_RIGHT - LONG_PIC_WIDTH;
            int rectStartY = bottom - LONG_PIC_MARGIN_BOTTOM - LONG_PIC_HEIGHT;

            Drawable drawable = SkinCompatResources.getInstance().getDrawable(R.drawable.ic_img_long);
            int drawableWith = UIUtils.dpToPx(30);
            int drawableHeight = UIUtils.dpToPx(18);
            // The 30x18dp icon sits flush with the bottom-right corner minus the inset, so it
            // tracks whatever cell size the bounds have.
            drawable.setBounds(right - drawableWith-margin, bottom - drawableHeight-margin, right-margin, bottom-margin);

            drawable.draw(canvas);

        }else if (imageType == 2){
            Drawable drawable = SkinCompatResources.getInstance().getDrawable(R.drawable.ic_gif2_flag);
            int drawableWith = UIUtils.dpToPx(35);
            int drawableHeight = UIUtils.dpToPx(35);
            // Centered in the bounds, e.g. width 96 and a 70px icon give left (96 - 70) / 2 = 13
            // and right (96 + 70) / 2 = 83, each offset by the bounds' left.
            drawable.setBounds((right-left-drawableWith)/2+left, (bottom-top-drawableHeight)/2+top, (right-left+drawableWith)/2+left, (bottom-top+drawableHeight)/2+top);
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // The badge covers only part of the cell, so it reports itself as translucent and the
        // image underneath stays visible.
        return PixelFormat.TRANSLUCENT;
    }

    public void setPlayCnt(int playCnt) {
        this.playCnt = playCnt;
    }

    public void setDanmuCnt(int danmuCnt) {
        this.danmuCnt = danmuCnt;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
