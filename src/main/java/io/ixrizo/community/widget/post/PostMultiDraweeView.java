/*
 * Draws up to nine remote images in a single View, with no child views, by pairing a fixed pool of
 * Fresco drawee holders with a list of ImageJson entries. setImageUris builds one image request
 * and controller per entry and then requests layout. onMeasure sizes the view and sets the cell
 * size, and onDraw places each holder's drawable either as a single box, a 2x2 grid for four
 * images, or a three-column grid. Taps are mapped back to an image index through the same
 * geometry. Window attach and detach events are forwarded to the holders, and invalidateDrawable
 * redraws only the cell whose drawable changed.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ImageJson;
import io.ixrizo.community.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class PostMultiDraweeView extends View {
    public static final String TAG = PostMultiDraweeView.class.getSimpleName();
    public static final boolean DBG = false;
    /**
     * Size of the holder pool built once in init; every per-index lookup into mMultiDraweeHolder
     * relies on the image list never exceeding it.
     */
    private static int MAX_DRAWEE_COUNT = 9;
    /**
     * Width-to-height ratio of the single-image box; viewHeight is viewWidth divided by this.
     */
    private static float ONE_IMAGE_ASPECT = 1.78f;

    private GestureDetector mGestureDetector;
    private OnItemClickListener mItemClickListener;

    MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;
    private int mColumnCount = 3;
    private List<ImageJson> serverImages = new ArrayList<>();
    /**
     * Side of one square grid cell, or the single image's width when only one image is shown; set
     * in onMeasure and read by drawing and hit testing.
     */
    private int mDraweeSize;
    private int mSpaceSize;
    /**
     * Draw count and accumulated draw time in milliseconds since the last setImageUris call, which
     * resets both.
     */
    private int drawnTimes;
    private int drawnDuration;

    /**
     * Screen width minus 30dp, and that width divided by ONE_IMAGE_ASPECT. For example, a 1080px
     * screen at density 3 gives 1080 - 90 = 990 and (int)(990 / 1.78) = 556.
     */
    int viewWidth;
    int viewHeight;

    public PostMultiDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PostMultiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostMultiDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private void init(Context context) {
        // Gap between cells: 3dp, which is 9px at density 3.
        mSpaceSize = (int) dipToPixels(context, 3f);
        final GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(new ColorDrawable(context.getResources().getColor(R.color.image_placeholder)))
                .setFailureImage(new ColorDrawable(context.getResources().getColor(R.color.image_placeholder)))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(0);

        mMultiDraweeHolder = new MultiDraweeHolder<>();
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            // Each holder gets its own hierarchy from builder.build(), and registering this view
            // as the drawable callback routes image invalidations to invalidateDrawable.
            DraweeHolder<GenericDraweeHierarchy> draweeHolder = DraweeHolder.create(builder.build(), context);
            draweeHolder.getTopLevelDrawable().setCallback(this);
            mMultiDraweeHolder.add(draweeHolder);
        }

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mItemClickListener != null) {
                    final float x = e.getX();
                    final float y = e.getY();
                    // The index is -1 when the tap lands in a gap or on an empty cell;
                    // getBoundsFromIndex then returns the whole measured area.
                    int index = getIndexFromPoint(x, y);
                    mItemClickListener.onPicClick(index, getBoundsFromIndex(index));
                }
                return super.onSingleTapConfirmed(e);
            }

            // Returning true on down is what makes the detector's result accept the gesture, so
            // the view keeps receiving the events that confirm taps and long presses.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mItemClickListener != null) {
                    mItemClickListener.onLongClick();
                }
            }
        });

        viewWidth = UIUtils.getScreenWidth() - UIUtils.dpToPx(30f);
        viewHeight = (int) (viewWidth / ONE_IMAGE_ASPECT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector != null ? mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();

        // The width is taken from the spec whatever its mode; only the height is computed.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height;
        // A single image uses the aspect-dependent box from getViewWidth/getViewHeight, the same
        // numbers onDraw uses for its bounds.
        if (serverImages.size() == 1) {
            height = getViewHeight(serverImages.get(0));
            mDraweeSize = getViewWidth(serverImages.get(0));
        } else {
            // Cell side is the width minus two gaps, split three ways. For example, with width 990
            // and gap 9: (990 - 18) / 3 = 324. Four images also use three columns here, which
            // still yields two rows and matches the 2x2 drawing.
            mDraweeSize = (MeasureSpec.getSize(widthMeasureSpec) - mSpaceSize * (mColumnCount - 1)) / mColumnCount;
            int rows;
            rows = serverImages.size() / mColumnCount;
            // Rounds the row count up. For example, 5 images give 5 / 3 = 1 plus 1 = 2 rows, so
            // the height is 324 * 2 + 9 = 657. No images give 0 rows and height 0.
            rows += serverImages.size() % mColumnCount == 0 ? 0 : 1;
            height = mDraweeSize * rows + mSpaceSize * Math.max(rows - 1, 0);
        }
        setMeasuredDimension(width, height);

        long end = System.currentTimeMillis();
        long duration = end - start;
    }

    /**
     * Cell size derived from viewWidth rather than the measured width; used as the resize target
     * for a single non-tall image.
     */
    private int getImageSize() {
        return (viewWidth - mSpaceSize * (mColumnCount - 1)) / mColumnCount;
    }

    /**
     * A zero width, or a ratio wider than 1.78, takes the full width. Otherwise the width is
     * scaled to viewHeight with a floor of 9/21 of it. For example, with viewHeight 556, a 600x800
     * image gives (int)(0.75 * 556) = 417, and the floor is 238. An image taller than 7:3
     * (height/width) gets half of viewWidth instead.
     */
    private int getViewWidth(ImageJson imageJson) {
        if (imageJson.w == 0) {
            return viewWidth;
        }
        if ((imageJson.w / (float) imageJson.h) > ONE_IMAGE_ASPECT) {
            return viewWidth;
        }
        int width = (int) ((imageJson.w / (float) imageJson.h) * viewHeight);
        if (width < viewHeight * 9f / 21f) {
            width = (int) (viewHeight * 9f / 21f);
        }
        if (imageJson.h / (float) imageJson.w > (float) 7 / 3) {
            return viewWidth / 2;
        }
        return width;
    }

    /**
     * A wide image keeps its proportions across the full width. For example, 2000x1000 with
     * viewWidth 990 gives 0.5 * 990 = 495. Anything else, including a zero height, gets the fixed
     * viewHeight.
     */
    private int getViewHeight(ImageJson imageJson) {
        if (imageJson.h == 0) {
            return viewHeight;
        }
        if ((imageJson.w / (float) imageJson.h) > ONE_IMAGE_ASPECT) {
            return (int) ((imageJson.h / (float) imageJson.w) * viewWidth);
        }

        return viewHeight;
    }


    public void setImageUris(List<ImageJson> uris) {
        // Callbacks are cleared on all nine holders first, so drawables from the previous list
        // stop invalidating this view; only slots that get a new controller below are reconnected.
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(null);
        }
        drawnTimes = 0;
        drawnDuration = 0;

        // A null list becomes empty. More than nine entries are cut to a subList view of the first
        // nine, so every index stays inside the holder pool.
        serverImages = uris != null ? uris : new ArrayList<ImageJson>();
        if (serverImages != null && serverImages.size() > 0) {
            if (serverImages.size() > 9) {
                serverImages = serverImages.subList(0, 9);
            }
            for (int i = 0; i < serverImages.size(); i++) {
                ImageRequest request = null;
                if (i < serverImages.size()) {
                    ImageJson imageJson = serverImages.get(i);
                    // An entry without a thumbnail gets no controller, and the continue also skips
                    // reattaching its drawable callback.
                    if (TextUtils.isEmpty(imageJson.thumb_url)) {
                        mMultiDraweeHolder.get(i).setController(null);
                        continue;
                    }
                    // For a lone image: a tall one (height/width above 7/3) is fetched from
                    // thumb_url resized to its display box. Other lone images are resized to one
                    // grid cell, using thumb_url for GIFs and view_Url otherwise. Grid images
                    // always load thumb_url without resizing.
                    if (i == 0 && serverImages.size() == 1) {
                        if (((float) serverImages.get(0).h / serverImages.get(0).w) > (float) 7 / 3) {
                            ResizeOptions resizeOptions = new ResizeOptions(getViewWidth(serverImages.get(0)),
                                    getViewHeight(serverImages.get(0)));
                            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageJson.thumb_url))
                                    .setProgressiveRenderingEnabled(false)
                                    .setResizeOptions(resizeOptions)
                                    .build();
                        } else {
                            ResizeOptions resizeOptions = new ResizeOptions(getImageSize(), getImageSize());
                            if (imageJson.isGif()) {
                                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageJson.thumb_url))
                                        .setProgressiveRenderingEnabled(false)
                                        .setResizeOptions(resizeOptions)
                                        .build();
                            } else {
                                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageJson.view_Url))
                                        .setProgressiveRenderingEnabled(false)
                                        .setResizeOptions(resizeOptions)
                                        .build();
                            }

                        }
                    } else {
                        request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageJson.thumb_url))
                                .setProgressiveRenderingEnabled(false)
                                .build();
                    }
                    GenericDraweeHierarchy hierarchy = mMultiDraweeHolder.get(i).getHierarchy();
                    // The placeholder is reset on every bind from the skin resources, so it
                    // follows the current skin rather than the color captured in init.
                    hierarchy.setPlaceholderImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)));
                    Drawable drawable;
                    int itemViewType = 0;

                    // Overlay type 0 is plain, 2 is GIF and 1 is tall. The tall check runs last,
                    // so a tall GIF gets type 1.
                    if (imageJson.isGif()) {
                        itemViewType = 2;
                    }
                    if ((float) imageJson.h / imageJson.w > (float) 7 / 3) {
                        itemViewType = 1;
                    }
                    drawable = new ImageOverlayDrawable(itemViewType);
                    hierarchy.setOverlayImage(drawable);
                }

                ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }

                };

                // Passing the holder's current controller as the old one lets Fresco reuse it
                // instead of building from scratch; tapping a failed image retries it.
                final DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(listener)
                        .setOldController(mMultiDraweeHolder.get(i).getController())
                        .setTapToRetryEnabled(true)
                        .build();
                mMultiDraweeHolder.get(i).setController(controller);
                mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(this);
            }
        }
        // The measured height depends on the image count and, for one image, on its dimensions, so
        // a new layout pass is needed.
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

    /**
     * Temporary detach is treated like a full detach, so the holders release and restore their
     * images the same way.
     */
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
     * Callbacks are restored only for slots in the current list; slots beyond it stay disconnected
     * while the whole pool is told it is attached.
     */
    void attach() {
        for (int i = 0; i < serverImages.size(); i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(this);
        }
        mMultiDraweeHolder.onAttach();
    }

    void detach() {
        // All nine callbacks are cleared so no holder can invalidate this view while it is off the
        // window.
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(null);
        }
        mMultiDraweeHolder.onDetach();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int imageCount;
        // Nothing is drawn before a measure pass has produced a non-empty size.
        if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) {
            return;
        }

        long start = System.currentTimeMillis();
        super.onDraw(canvas);

        int left = 0, top = 0;
        imageCount = serverImages.size();
        if (imageCount == 1) {
            Drawable drawable = mMultiDraweeHolder.get(0).getTopLevelDrawable();
            if (drawable != null) {
                // These locals shadow the fields of the same name and hold the single image's box,
                // anchored at the top left.
                int viewWidth = getViewWidth(serverImages.get(0));
                int viewHeight = getViewHeight(serverImages.get(0));
                drawable.setBounds(0, 0, viewWidth, viewHeight);
                drawable.draw(canvas);
            }
        } else if (imageCount == 4) {
            for (int i = 0; i < serverImages.size(); i++) {
                Drawable drawable = mMultiDraweeHolder.get(i).getTopLevelDrawable();
                if (i % 2 == 0) {
                    left = 0;
                }
                if (drawable != null) {

                    drawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
                    drawable.draw(canvas);
                }
                left += mDraweeSize + mSpaceSize;
                if (i % mColumnCount != 0 && i % 2 == 1) {
                    top += mDraweeSize + mSpaceSize;
                }
            }
        } else {

            for (int i = 0; i < serverImages.size(); i++) {
                Drawable drawable = mMultiDraweeHolder.get(i).getTopLevelDrawable();
                if (i % mColumnCount == 0) {
                    left = 0;
                }
                if (drawable != null) {
                    drawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
                    drawable.draw(canvas);
                }
                left += mDraweeSize + mSpaceSize;
                // Top advances after the last column of each row. For example, with five images,
                // indices 0–2 sit at top 0 and indices 3–4 at top 333.
                if (i % mColumnCount != 0 && i % mColumnCount == mColumnCount - 1) {
                    top += mDraweeSize + mSpaceSize;
                }
            }
        }
        long end = System.currentTimeMillis();
        long duration = end - start;
        drawnTimes ++;
        drawnDuration += duration;
    }

    /**
     * Recomputes the cell rectangle by walking the same layout as onDraw, with two columns for
     * four images. For example, index 4 in a three-column grid with cell 324 and gap 9 gives
     * (333,333,657,657). A negative index or a single image yields the whole measured area. An
     * index past the list leaves the rect empty.
     */
    private Rect getBoundsFromIndex(int index) {
        Rect rect = new Rect();
        int left = 0, top = 0;
        int columns = serverImages.size() == 4 ? 2 : mColumnCount;
        if (index >= 0) {
            for (int i = 0; i < serverImages.size(); i++) {
                if (i % columns == 0) {
                    left = 0;
                }
                if (serverImages.size() == 1) {
                    rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
                    break;
                }
                if (i == index) {
                    rect.set(left, top, left + mDraweeSize, top + mDraweeSize);
                    break;
                }
                left += mDraweeSize + mSpaceSize;
                if (i % columns != 0 && i % columns == columns - 1) {
                    top += mDraweeSize + mSpaceSize;
                }
            }
        } else {
            rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
        }

        return rect;
    }

    /**
     * Maps a point to an image index using the cell geometry, returning -1 for gaps and empty
     * cells. For a lone image only x is tested, against its width stored in mDraweeSize.
     */
    private int getIndexFromPoint(float x, float y) {
        int index = -1;
        if (serverImages.size() == 1) {
            if (x < mDraweeSize) {
                index = 0;
            }
            return index;
        } else if (serverImages.size() == 4) {
            int column = -1;
            int row = 0;
            for (int i = 0; i < 2; i++) {
                int left = mDraweeSize * i + mSpaceSize * i;
                int right = left + mDraweeSize;
                // Points in the horizontal gaps between columns leave column at -1.
                if (x >= left && x < right) {
                    column = i;
                }
            }
            if (column < 0) {
                return index;
            }
            while (true) {
                int top = mDraweeSize * row + mSpaceSize * row;
                int bottom = top + mDraweeSize;
                // the point lies in the spacing between rows
                if (y < top) {
                    return -1;
                }
                if (y >= top && y < bottom) {
                    if (column == 0) {
                        index = row == 0 ? 0 : 2;
                    } else {
                        index = row == 0 ? 1 : 3;
                    }
                    break;
                }
                row++;
            }
        } else { // 大于1小于9
            int column = -1;
            int row = 0;
            for (int i = 0; i < mColumnCount; i++) {
                int left = mDraweeSize * i + mSpaceSize * i;
                int right = left + mDraweeSize;
                if (x >= left && x < right) {
                    column = i;
                }
            }
            if (column < 0) {
                return index;
            }
            while (true) {
                int top = mDraweeSize * row + mSpaceSize * row;
                int bottom = top + mDraweeSize;
                // the point lies in the spacing between rows
                if (y < top) {
                    return -1;
                }
                if (y >= top && y < bottom) {
                    // The row-major index can point past the last image. For example, with 5
                    // images, row 1 column 2 gives 5, which becomes -1.
                    index = row * mColumnCount + column;
                    if (index >= serverImages.size()) {
                        index = -1;
                    }
                    break;
                }
                row++;
            }
            return index;
        }
        return index;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the base View accept the holders' drawables as its own when they invalidate or
        // schedule work.
        return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
    }

    /**
     * Finds which holder owns the drawable by identity and redraws only that cell. Drawables not
     * owned by a holder are ignored, and an empty rectangle, as returned for a slot beyond the
     * current list, triggers no redraw.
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
            Rect bounds = getBoundsFromIndex(index);
            if (bounds.height() == 0 || bounds.width() == 0) {
                return;
            }
            invalidate(bounds);
        }
    }

    /**
     * Converts dp to pixels using the display density. For example, 3dp at density 3 is 9px.
     */
    public float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * onPicClick receives the tapped index, which may be -1, and its rectangle in view
     * coordinates. onLongClick carries no position.
     */
    public interface OnItemClickListener {

        void onPicClick(int index, Rect rect);

        void onLongClick();
    }

}
