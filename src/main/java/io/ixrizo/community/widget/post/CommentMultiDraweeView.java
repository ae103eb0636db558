/*
 * Lays out up to nine remote images as a grid of square cells inside one view, with no child
 * views: a MultiDraweeHolder keeps nine Fresco drawee holders whose top-level drawables are
 * positioned and painted directly in onDraw. setImageUris binds a list to the first holders and
 * requests layout. onMeasure derives the cell size from the width and the height from the row
 * count. onDraw, getBoundsFromIndex and getIndexFromPoint each repeat the same cell geometry,
 * switching to two columns when there are exactly four images. Taps are mapped back to an image
 * index for the click listener, and attach/detach follow the window lifecycle.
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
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

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class CommentMultiDraweeView extends View {
    public static final String TAG = CommentMultiDraweeView.class.getSimpleName();
    public static final boolean DBG = false;
    /**
     * Number of holders created in init; setImageUris trims longer lists to nine, so every holder
     * index the view uses stays below this count.
     */
    private static int MAX_DRAWEE_COUNT = 9;
    private static float ONE_IMAGE_ASPECT = 1.78f;

    /**
     * Count of onDraw passes and their summed milliseconds since the last setImageUris, which
     * resets both.
     */
    private int drawnTimes;
    private int drawnDuration;

    /**
     * Column count for every layout except the four-image case, which uses two columns.
     */
    private int mColumnCount = 3;

    MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;

    private List<ImageJson> serverImages = new ArrayList<>();

    /**
     * Gap between cells in pixels (3dp, set in init); mDraweeSize is the square cell edge,
     * recomputed on each measure pass and read by drawing and hit-testing.
     */
    private int mSpaceSize;
    private int mDraweeSize;

    public CommentMultiDraweeView(Context context) {
        super(context);

        init(context);
    }

    public CommentMultiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CommentMultiDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public interface OnItemClickListener {
        void onPicClick(int position, Rect drawableRect);
        void onLongClick();
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        mItemClickListener = listener;
    }

    private void init(Context context) {
        //初始化分割线大小
        mSpaceSize = (int) dipToPixels(context, 3);

        // One builder is shared, but build() is called once per holder, so each holder owns its
        // own hierarchy; placeholder and failure are the same flat color, images are
        // center-cropped and the fade is off.
        GenericDraweeHierarchyBuilder hierarchyBuilder
          = new GenericDraweeHierarchyBuilder(getResources())
          .setPlaceholderImage(new ColorDrawable(context.getResources().getColor(R.color.image_placeholder)))
          .setFailureImage(new ColorDrawable(context.getResources().getColor(R.color.image_placeholder)))
          .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
          .setFadeDuration(0);

        mMultiDraweeHolder = new MultiDraweeHolder<>();
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder
              .create(hierarchyBuilder.build(), context);
            // The view becomes each drawable's callback so that loads and animations route through
            // invalidateDrawable and verifyDrawable below.
            holder.getTopLevelDrawable().setCallback(this);
            mMultiDraweeHolder.add(holder);
        }

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mItemClickListener != null){
                    float eventX = e.getX();
                    float eventY = e.getY();

                    // The position is -1 when the tap lands in a gap or past the last image;
                    // getBoundsFromIndex(-1) then returns the whole view area.
                    int position = getIndexFromPoint(eventX, eventY);
                    mItemClickListener.onPicClick(position, getBoundsFromIndex(position));
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector report the gesture as handled, so this
                // view keeps receiving the rest of it; without it, tap and long press would never
                // fire.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mItemClickListener != null){
                    mItemClickListener.onLongClick();
                }
            }
        });
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector != null ?
          mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = 0;
        if (DBG) {
            start = System.currentTimeMillis();
        }

        int mWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Three cells and two gaps share the width, e.g. width 300px with 6px gaps gives (300 -
        // 12) / 3 = 96px per cell.
        mDraweeSize  = (MeasureSpec.getSize(widthMeasureSpec)
          - mSpaceSize * (mColumnCount - 1)) / mColumnCount;

        // Rounds up to whole rows: 5 images give 5 / 3 + 1 = 2 rows, so the height is 96 * 2 + 6 =
        // 198; an empty list gives height 0.
        int lineCount = serverImages.size() / mColumnCount
          + (serverImages.size() % mColumnCount == 0 ? 0 : 1);

        int mHeight = mDraweeSize * lineCount
          + mSpaceSize * Math.max(lineCount - 1, 0);

        setMeasuredDimension(mWidth, mHeight);

        if (DBG) {
            long end = System.currentTimeMillis();
            long during = end - start;
        }
    }

    public void setImageUris(List<ImageJson> images) {
        // All nine callbacks are cleared first so holders left over from a longer previous list
        // stop invalidating this view; only the holders that get rebound below have their callback
        // restored.
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(null);
        }

        drawnTimes = 0;
        drawnDuration = 0;

        // A null list becomes an empty one, so the check below only ever sees an empty list;
        // layout is still requested so the height collapses to 0.
        serverImages = images != null ? images : new ArrayList<ImageJson>();

        if (serverImages == null || serverImages.size() <= 0 ) {
            requestLayout();
            return;
        }

        if (serverImages.size() > 9) {
            // subList is a view onto the caller's list, not a copy.
            serverImages = serverImages.subList(0, 9);
        }

        ResizeOptions resizeOptions =
          new ResizeOptions(
                    (int) dipToPixels(getContext(), 100),
                    (int) dipToPixels(getContext(), 100)
          );

        for (int i = 0; i < serverImages.size(); i++) {
            ImageRequest request = null;
            if (i < serverImages.size()) {
                ImageJson imageInfo = serverImages.get(i);
                // An empty thumb_url leaves the request null, so the controller is built with no
                // image request.
                if (!TextUtils.isEmpty(imageInfo.thumb_url)){
                    Uri uri = Uri.parse(imageInfo.thumb_url);
                    request = ImageRequestBuilder.newBuilderWithSource(uri)
                      .setProgressiveRenderingEnabled(false)
                      .build();
                }

                GenericDraweeHierarchy hierarchy = mMultiDraweeHolder.get(i).getHierarchy();
                // The placeholder is reset from the skin resources on each bind, so it uses the
                // color of the skin active at bind time.
                hierarchy.setPlaceholderImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)));

                // The tall-image test runs after the GIF test and so overrides it: h 1000 and w
                // 400 give a ratio of 2.5, type 1, even for a GIF.
                int imageType = 0;
                if (imageInfo.isGif()){
                    imageType = 2;
                }

                if ((float)imageInfo.h / imageInfo.w > 2.3333333f){
                    imageType = 1;
                }
                ImageOverlayDrawable overlayDrawable = new ImageOverlayDrawable(imageType);

                hierarchy.setOverlayImage(overlayDrawable);
            }

            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            };

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            DraweeController controller = builder
              .setImageRequest(request)
              .setControllerListener(controllerListener)
              .setOldController(mMultiDraweeHolder.get(i).getController())
              .setTapToRetryEnabled(true)
              .build();
            mMultiDraweeHolder.get(i).setController(controller);

            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(this);
        }

        requestLayout();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attach();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detach();
    }

    @Override public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        detach();
    }

    @Override public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attach();
    }

    /**
     * Only holders bound to an image get their callback back, while detach clears all nine; the
     * holders load only between onAttach and onDetach.
     */
    void attach() {
        for (int i = 0; i < serverImages.size(); i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(this);
        }
        mMultiDraweeHolder.onAttach();
    }

    void detach() {
        for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
            mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(null);
        }
        mMultiDraweeHolder.onDetach();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first measure pass, because mDraweeSize would still be zero.
        if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0){
            return;
        }

        long start = System.currentTimeMillis();

        super.onDraw(canvas);

        int left = 0, top = 0;

        final int count = serverImages.size();
        boolean isFourImage = count == 4;
        // With cell 96 and gap 6, the cells are at i0 (0,0), i1 (102,0), i2 (0,102) and i3
        // (102,102); top advances only after index 1, since index 3 is the last cell.
        if (isFourImage){//四张图做特殊处理
            for (int i = 0; i < count; i++){
                Drawable drawable = mMultiDraweeHolder.get(i).getTopLevelDrawable();
                if (i % 2 == 0) {
                    left = 0;
                }

                if (drawable != null) {
                    drawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
                    drawable.draw(canvas);
                }

                // 两个之后计算换行
                left += mDraweeSize + mSpaceSize;
                if (i % mColumnCount != 0 && i % 2 == 1) {
                    top += mDraweeSize + mSpaceSize;
                }
            }
        }else{
            // left returns to 0 at each multiple of three, and top moves down after the last
            // column, e.g. with five images, index 3 is drawn at (0,102) and index 4 at (102,102).
            for (int i = 0; i < count; ++i) {
                Drawable drawable = mMultiDraweeHolder.get(i).getTopLevelDrawable();
                // 超过3个换行
                if (i % mColumnCount == 0) {
                    left = 0;
                }

                if (drawable != null) {
                    drawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
                    drawable.draw(canvas);
                }

                left += mDraweeSize + mSpaceSize;
                if (i % mColumnCount != 0) {
                    if (i % mColumnCount == mColumnCount - 1) {
                        top += mDraweeSize + mSpaceSize;
                    }
                }
            }
        }

        long end = System.currentTimeMillis();
        long during = end - start;
        drawnTimes++;
        drawnDuration += during;
    }

    /**
     * Walks the cells in the same order as onDraw, with two columns for four images. An index past the
     * image count leaves the rect empty.
     */
    private Rect getBoundsFromIndex(int index){
        //如果传入-1，则取整个区域
        Rect rect = new Rect();

        int left = 0, top = 0;
        // columns mirrors onDraw, so a bounds rect matches the spot where that image was painted.
        final int columns = serverImages.size() == 4 ? 2 : mColumnCount;
        if (index < 0){
            rect.set(left, top, left+getMeasuredWidth(), top+getMeasuredHeight());
        }else {
            for (int i = 0; i < serverImages.size(); ++i) {
                if (i % columns == 0) {
                    left = 0;
                }

                if (i == index) {
                    rect.set(left, top, left+mDraweeSize, top+mDraweeSize);
                    break;
                }

                left += mDraweeSize + mSpaceSize;
                if (i % columns != 0) {
                    if (i % columns == columns - 1) {
                        top += mDraweeSize + mSpaceSize;
                    }
                }
            }
        }

        return rect;
    }

    /**
     * Finds the column and the row whose ranges contain the point, then combines them into an
     * index; a point in a gap or past the last image yields -1. Example: cell 96, gap 6, x=110
     * falls in 102..198, so column 1, and y=50 gives row 0, so index 1.
     */
    private int getIndexFromPoint(float x, float y){
        final int count = serverImages.size();
        boolean isFourImage = count == 4;

        int index = -1;//-1表示无点中元素
        if (!isFourImage){
            int row = -1, column = -1;
            for (int i = 0; i < mColumnCount; ++i){
                int startX = i * (mDraweeSize + mSpaceSize);
                int endX = startX + mDraweeSize;
                if ( x >= startX && x < endX){
                    column = i;
                }
            }

            // The scan covers one row more than the full rows, so a partly filled last row can
            // still be hit.
            for (int i = 0; i < (serverImages.size() / mColumnCount + 1); i++){
                int startY = i * (mDraweeSize + mSpaceSize);
                int endY = startY + mDraweeSize;
                if (y >= startY && y < endY){
                    row = i;
                    break;
                }
            }

            if (row >= 0 && column >= 0){
                index = row * mColumnCount + column;
                // A cell in the last row past the final image is treated as a miss.
                if (index >= serverImages.size()){
                    index = -1;
                }
            }
        }else{
            int row = -1, column = -1;
            // In the four-image layout only two columns exist, and rows and columns map to indices
            // 0 and 1 on top, 2 and 3 below.
            for (int i = 0; i < 2; ++i){
                int startX = i * (mDraweeSize + mSpaceSize);
                int endX = startX + mDraweeSize;
                if ( x >= startX && x < endX){
                    column = i;
                }
            }

            if (column >= 0){
                for (int i = 0; i < (2 + 1); i++){
                    int startY = i * (mDraweeSize + mSpaceSize);
                    int endY = startY + mDraweeSize;
                    if (y >= startY && y < endY){
                        row = i;
                        break;
                    }
                }

                if (row >= 0){
                    if (column == 0){
                        if (row == 0){
                            index = 0;
                        }else{
                            index = 2;
                        }
                    }else{
                        if (row == 0){
                            index = 1;
                        }else{
                            index = 3;
                        }
                    }
                }
            }
        }

        return index;
    }

    /**
     * Lets the holders' drawables schedule redraws and animations on this view, since they are not
     * children of it.
     */
    @Override protected boolean verifyDrawable(Drawable who) {
        return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
    }

    /**
     * Only the cell of the drawable that changed is redrawn; drawables that are not in the holder,
     * or whose index has no cell (empty rect), cause no invalidation.
     */
    @Override public void invalidateDrawable(@NonNull Drawable drawable) {
        int index = -1;
        for (int i = 0; i < mMultiDraweeHolder.size(); i ++){
            if (drawable == mMultiDraweeHolder.get(i).getTopLevelDrawable()){
                index = i;
                break;
            }
        }

        if (index != -1){
            Rect rect = getBoundsFromIndex(index);
            if (rect.height() != 0 && rect.width() != 0)
                invalidate(rect);
        }
    }

    /**
     * Converts density-independent units to pixels, e.g. 3dp at density 2.0 gives 6.0.
     */
    public float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
