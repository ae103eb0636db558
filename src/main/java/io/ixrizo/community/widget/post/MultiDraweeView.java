/*
 * Draws up to nine images itself in a three-column grid, with one Fresco DraweeHolder per cell
 * instead of child views. init creates all nine holders once. setImageUris gives the leading
 * holders new controllers and requests layout; onMeasure then derives square cell sizes from the
 * width and row count, and onDraw places each drawable. Each active drawable's callback points at
 * this view, so invalidateDrawable can repaint a single cell, and attach and detach follow the
 * window lifecycle. A GestureDetector turns taps into a cell index and bounds for
 * OnItemClickListener.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.ixrizo.community.R;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 *  以九宫格形式自绘多张图片的View
 */

public class MultiDraweeView extends View {
    public final static String TAG = MultiDraweeView.class.getSimpleName();
    public final static boolean DBG = false;

    /**
     * 最多显示图片数
     */
    private static int MAX_DRAWEE_COUNT = 9;

    /**
     * Holds MAX_DRAWEE_COUNT holders created in init. Holder i always serves the image at mUris
     * index i.
     */
    MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;

    /**
     * 列数
     */
    private int mColumnCount = 3;
    /**
     * 单张图片大小
     */
    private int mDraweeSize;
    /**
     * 间隙
     */
    private int mSpaceSize;

    private OnItemClickListener mItemClickListener;

    private GestureDetector mGestureDetector;

    /**
     * Images currently shown, at most MAX_DRAWEE_COUNT. Its size drives measuring, drawing and hit
     * testing, and it may be a subList view of the caller's list.
     */
    private List<String> mUris = new ArrayList<>();

    /**
     * drawn统计工具
     */
    private int drawnTimes;
    /**
     * Milliseconds spent in onDraw since the last setImageUris; drawnTimes counts those draws over
     * the same span.
     */
    private int drawnDuration;

    public MultiDraweeView(Context context) {
        super(context);
        init(context);
    }

    public MultiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface OnItemClickListener {
        void onPicClick(int position, Rect rect);
        void onLongClick();
    }

    /**
     * Converts dp to pixels by display density; for example, 3 dp at density 2.0 gives 6.0 px.
     */
    public float dipToPixels(Context context, float dipValue){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    private void init(Context context) {
        mSpaceSize = (int) dipToPixels(context, 3);
        // Each build() call gives a separate hierarchy, centre-cropped with no fade-in and the
        // skin's placeholder color for both loading and failure.
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)))
                .setFailureImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(0);

        mMultiDraweeHolder = new MultiDraweeHolder<>();

        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            DraweeHolder<GenericDraweeHierarchy> draweeHolder = DraweeHolder.create(hierarchyBuilder.build(), context);
            // Routes the drawable's invalidations to this view. Without it, a cell would not
            // repaint when its image arrives.
            draweeHolder.getTopLevelDrawable().setCallback(MultiDraweeView.this);
            mMultiDraweeHolder.add(draweeHolder);
        }

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mItemClickListener != null) {
                    // With a single image, the whole view counts as that image, so any tap reports
                    // position 0.
                    if (mUris.size() == 1) {
                        mItemClickListener.onPicClick(0, getBoundsFromIndex(0));
                    }else {
                        float x = e.getX();
                        float y = e.getY();
                        // A tap in a gap or past the last image yields -1, for which
                        // getBoundsFromIndex returns the whole view's bounds.
                        int itemIndex = getIndexFromPoint(x, y);
                        mItemClickListener.onPicClick(itemIndex, getBoundsFromIndex(itemIndex));
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                 // Returning true for the down event makes onTouchEvent consume it, so the rest of
                 // the gesture keeps arriving and taps and long presses can be recognised.
                 return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mItemClickListener != null) {
                    mItemClickListener.onLongClick();
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The cell side is the width minus the two gaps, split over three columns: for a 300 px
        // width and 9 px gaps, (300 - 18) / 3 = 94.
        mDraweeSize = (MeasureSpec.getSize(widthMeasureSpec) - mSpaceSize * (mColumnCount - 1)) / mColumnCount;
        // Despite its name, this counts rows and rounds up: 5 images give 5 / 3 + 1 = 2 rows.
        int columnCount = mUris.size() / mColumnCount + (mUris.size() % mColumnCount == 0 ? 0 : 1);
        // Height is the rows of cells plus the gaps between them, 94 * 2 + 9 = 197 in that
        // example. With no images the formula gives -9, clamped to 0.
        int height = Math.max(0, mDraweeSize * columnCount + mSpaceSize * (columnCount - 1));
        setMeasuredDimension(width, height);
        long end = System.currentTimeMillis();
        long duration = end - start;
    }

    /**
     * set ImageUris
     * @param uris
     */
    public void setImageUris(List<String> uris) {

        // remove callback
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            // Every drawable is unhooked first, so holders beyond the new count stay silent; only
            // the holders reused below get the callback back.
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(null);
        }

        drawnTimes = 0;
        drawnDuration = 0;

        // Keeps at most MAX_DRAWEE_COUNT entries. A null or empty list leaves the old controllers
        // in place, but nothing is drawn and the height measures to zero.
        mUris = uris != null ? (uris.size() > MAX_DRAWEE_COUNT ? uris.subList(0, MAX_DRAWEE_COUNT) : uris) : new ArrayList<String>();
        if (uris != null && uris.size() > 0) {
            // Images are decoded at about 100 dp square, whatever the measured cell size.
            ResizeOptions resizeOptions = new ResizeOptions((int) dipToPixels(getContext(), 100), (int) dipToPixels(getContext(), 100));
            for (int i = 0; i < mUris.size(); i++) {
                ImageRequest request = null;
                if (i < uris.size()) {
                    Uri uri = Uri.parse(uris.get(i));
                    request = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(resizeOptions)
                            .setProgressiveRenderingEnabled(false)
                            .build();
                    mMultiDraweeHolder.get(i).getHierarchy().setPlaceholderImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)));
                }

                // Passing the old controller lets Fresco reuse it instead of always creating a new
                // one.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(mMultiDraweeHolder.get(i).getController())
                        .build();

                mMultiDraweeHolder.get(i).setController(controller);
                // add new callback
                mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(MultiDraweeView.this);
            }
        }
        // The image count can change the number of rows, so the height must be measured again.
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        detach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attach();
    }

    /**
     * Callbacks come back only for cells in use, matching setImageUris, before the holders are
     * told they are attached.
     */
    void attach() {
        for (int i = 0; i < mUris.size(); i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(MultiDraweeView.this);
        }
        mMultiDraweeHolder.onAttach();
    }

    void detach() {
        // remove callback
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(null);
        }
        mMultiDraweeHolder.onDetach();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first measure, or when both measured sizes are zero, there is nothing to
        // place.
        if(this.getMeasuredWidth() == 0 && this.getMeasuredHeight() == 0){
            return;
        }
        long start = System.currentTimeMillis();
        super.onDraw(canvas);
        int left = 0;
        int top = 0;
        for (int i = 0; i < mUris.size(); i++) {
            Drawable drawable = mMultiDraweeHolder.get(i).getTopLevelDrawable();
            if ((i % mColumnCount) == 0) {
                left = 0;
            }
            if (drawable != null) {
                drawable.setBounds(left, top,
                        (left + mDraweeSize),
                        top + mDraweeSize);
                drawable.draw(canvas);
            }
            left = left + mDraweeSize + mSpaceSize;
            // The row moves down after the last column. With three columns that happens after
            // indices 2, 5 and 8, so with 94 px cells and 9 px gaps, index 4 lands at left 103,
            // top 103.
            if ((i % mColumnCount) != 0) {
                if (i >= 2) {
                    if ((i % mColumnCount) == (mColumnCount - 1)) {
                        top = top + mDraweeSize + mSpaceSize;
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        drawnTimes++;
        drawnDuration += (end - start);
    }

    /**
     * 返回指定位置图片的区域，单张图片或index小于0时返回整个View的区域
     */
    private Rect getBoundsFromIndex(int index) {
        Rect rect = new Rect();
        int left = 0;
        int top = 0;
        if (index >= 0) {
            for (int i = 0; i < mUris.size(); i++) {
                if ((i % mColumnCount) == 0) {
                    left = 0;
                }
                // A single image takes the full measured size, matching how its taps are reported.
                if (mUris.size() == 1) {
                    rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
                    break;
                }
                // An index at or past the image count never matches, so the rect stays empty at
                // 0,0,0,0.
                if (i == index) {
                    rect.set(left, top, left + mDraweeSize, top + mDraweeSize);
                    break;
                }
                left = left + mDraweeSize + mSpaceSize;
                if ((i % mColumnCount) != 0) {
                    if ((i % mColumnCount) == (mColumnCount - 1)) {
                        top = top + mDraweeSize + mSpaceSize;
                    }
                }
            }
        }else {
            rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
        }
        return rect;
    }

    /**
     * Finds the column from x, then the row from y, giving -1 for gaps, points outside the grid or
     * cells without an image. With 94 px cells and 9 px gaps, x = 110 and y = 50 give column 1
     * (103 to 197), row 0, index 1.
     */
    private int getIndexFromPoint(float x, float y) {
        if (mUris.size() == 1) {
            return 0;
        }else {
            int rowIndex = 0;
            int colIndex = -1;
            for (int i = 0; i < mColumnCount; i++) {
                int left = i * mDraweeSize + i * mSpaceSize;
                int right = left + mDraweeSize;
                if (x >= left && x < right) {
                    colIndex = i;
                }
            }
            for (int i = 0; ; i++) {
                int top = i * mDraweeSize + i * mSpaceSize;
                int bottom = top + mDraweeSize;
                // the point lies in a gap between rows or above the first row
                if (y < top) {
                    return -1;
                }
                if (y >= top && y < bottom) {
                    rowIndex = i;
                    break;
                }
            }
            int index = rowIndex * mColumnCount + colIndex;

            // A cell past the last image also maps to -1: with five images, row 1, column 2 gives
            // index 5.
            return (colIndex < 0 || index >= mUris.size()) ? -1 : index;
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the holder drawables lets the framework accept their invalidation and
        // scheduling requests for this view.
        return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
    }

    /**
     * Finds the changed drawable by identity among the holders, then repaints only its cell
     * instead of the whole view.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        int index = -1;

        for (int i = 0; i < mMultiDraweeHolder.size(); i++) {
            if (drawable == mMultiDraweeHolder.get(i).getTopLevelDrawable()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            Rect rect = getBoundsFromIndex(index);
            // An empty rect comes from a holder beyond the image count or from cells not yet
            // sized. None of that drawable is on screen, so no repaint is requested.
            if (rect.height() == 0 || rect.width() == 0) {
                return;
            }
            invalidate(rect);
        }
    }

}
