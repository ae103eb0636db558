/*
 * Lays out the thumbnails of a post in one custom view and draws each image straight onto the
 * canvas from a Fresco drawee holder. setImageUris stores the list, picks a column count and binds
 * one controller per image. onMeasure then derives the cell size from the width and the image
 * count. onDraw, getBoundsFromIndex and getIndexFromPoint all walk the same row-by-row grid, using
 * mColumnCount, mDraweeSize and mSpaceSize. Touches pass through a GestureDetector that maps a
 * point to an image index.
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
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ImageJson;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class ResizeMultiDraweeView extends View {
  public static final boolean DBG = false;
  public static final String TAG = ResizeMultiDraweeView.class.getSimpleName();

  private int drawnTimes;
  private int drawnDuration;

  /**
   * Side of one square cell in pixels. It is set only in onMeasure, so it stays stale until a
   * measure pass runs after the list changes.
   */
  private int mDraweeSize;
  private int mColumnCount = 3;
  private int mSpaceSize;
  /**
   * init creates exactly this many holders, one per possible cell, and detach walks all of them.
   */
  private static int MAX_DRAWEE_COUNT = 9;
  /**
   * Width-to-height ratio of a lone image: a 300px wide view gets (int)(300 / 1.78 + 0.5) = 169px
   * of height.
   */
  private static float ONE_IMAGE_ASPECT = 1.78F;
  public interface OnItemClickListener{
    /**
     * rect is the tapped cell in view coordinates, or the whole view for a single image or an
     * index of -1.
     */
    void onPicClick(int index, Rect rect);
    void onLongClick();
  }
  private OnItemClickListener mItemClickListener;

  private GestureDetector mGestureDetector;
  MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;
  private List<ImageJson> serverImages = new ArrayList<>();

  public ResizeMultiDraweeView(Context context) {
    super(context);
    init(context);
  }

  public ResizeMultiDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ResizeMultiDraweeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener){
    mItemClickListener = onItemClickListener;
  }

  private void init(Context context) {
    // At density 3 this is 13.2, truncated to 13px.
    mSpaceSize = (int)dipToPixels(context, 4.4f);
    // One builder serves every holder, so all of them get center crop, no fade and the skin's
    // placeholder colour; build() runs once per holder below.
    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(getResources())
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setFadeDuration(0)
            .setPlaceholderImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)));
    mMultiDraweeHolder = new MultiDraweeHolder<>();
    for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
      DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(builder.build(), context);
      // The view must be each drawable's callback for invalidateDrawable and verifyDrawable below
      // to see its redraw requests.
      holder.getTopLevelDrawable().setCallback(this);
      mMultiDraweeHolder.add(holder);
    }
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

      // Set on each down to whether the press landed on an image; onLongPress checks it, so a
      // press that began in a gap reports no long click.
      boolean isValid;

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean isSingleTap = true;
        if (mItemClickListener != null) {
          // A lone image fills the view, so any tap counts as index 0 without hit testing.
          if (serverImages.size() == 1) {
            mItemClickListener.onPicClick(0, getBoundsFromIndex(0));
            return isSingleTap;
          }
          float touchX = e.getX();
          float touchY = e.getY();
          // May be -1 for a gap, which getBoundsFromIndex turns into the whole view's bounds.
          int index = getIndexFromPoint(touchX, touchY);
          mItemClickListener.onPicClick(index, getBoundsFromIndex(index));
        } else {
          isSingleTap = super.onSingleTapConfirmed(e);
        }
        return isSingleTap;
      }

      @Override
      public boolean onDown(MotionEvent e) {
        // Returning false here makes the detector, and so onTouchEvent, decline touches that land
        // off any image.
        isValid = getIndexFromPoint(e.getX(), e.getY()) >= 0;
        return isValid;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
      }

      @Override
      public void onLongPress(MotionEvent e) {
        if (mItemClickListener != null && isValid) {
          mItemClickListener.onLongClick();
        }
      }
    });
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    return mGestureDetector != null ? mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    long start = System.currentTimeMillis();
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = 0;
    // Two or three images form a single row, four a 2x2 grid, five or six two rows of three, and
    // seven or more three rows of three.
    int count = serverImages.size();
    if (count == 1) {
      // mDraweeSize is left untouched here because onDraw stretches a single image over the whole
      // canvas.
      height = (int) (width * 1f / ONE_IMAGE_ASPECT + 0.5f);
    } else if (count == 2) {
      height = (width - mSpaceSize) / 2;
      mDraweeSize = height;
    } else if (count == 3) {
      height = (width - mSpaceSize * 2) / 3;
      mDraweeSize = height;
    } else if (count == 4) {
      // Two cells of (width - space) / 2 plus one gap fill the width, for example 2 * 144 + 12 =
      // 300.
      height = width;
      mDraweeSize = (width - mSpaceSize) / 2;
    } else if (count <= 6) {
      // Example: width 300 with space 12 gives cells of (300 - 24) / 3 = 92 and a height of 92 * 2
      // + 12 = 196.
      height = (width - mSpaceSize * 2) / 3 * 2 + mSpaceSize;
      mDraweeSize = (width - mSpaceSize * 2) / 3;
    } else if (count >= 7) {
      height = width;
      mDraweeSize = (width - mSpaceSize * 2) / 3;
    }
    setMeasuredDimension(width, height);
    long end = System.currentTimeMillis();
    long duration = end - start;
  }

  public void setImageUris(List<ImageJson> details) {

    // The column count must match the row breaks used in onMeasure, so four images become 2x2.
    int size = details.size();
    if (size <= 3) {
      mColumnCount = size;
    } else if (size == 4) {
      mColumnCount = 2;
    } else {
      mColumnCount = 3;
    }
    // Every holder stops being able to redraw the view before the rebind, so holders left over
    // from a longer previous list stay silent; only newly bound ones are reattached below.
    for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
      DraweeHolder<GenericDraweeHierarchy> holder = mMultiDraweeHolder.get(i);
      holder.getTopLevelDrawable().setCallback(null);
    }

    drawnTimes = 0;
    drawnDuration = 0;

    this.serverImages = details;
    if (!serverImages.isEmpty()) {
      for (int i = 0; i < serverImages.size(); i++) {
        ImageRequest imageRequest = null;
        if (i < serverImages.size()) {
          ImageJson image = serverImages.get(i);
          if (!TextUtils.isEmpty(image.thumb_url)) {
            Uri imageUri = Uri.parse(image.thumb_url);
            // When thumb_url is empty the request stays null and the holder shows only its
            // placeholder.
            imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setProgressiveRenderingEnabled(false)
                .build();
          }
          GenericDraweeHierarchy hierarchy = mMultiDraweeHolder.get(i).getHierarchy();
          // The colour is read again on each bind, so the placeholder follows the current skin
          // rather than the one captured in init.
          hierarchy.setPlaceholderImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)));
          // overlay type: 2 marks a gif, 0 a plain image
          int type = image.isGif() ? 2 : 0;
          // The overlay is replaced on every bind, so a reused holder never keeps the previous
          // image's marker.
          ImageOverlayDrawable overlayDrawable = new ImageOverlayDrawable(type);
          hierarchy.setOverlayImage(overlayDrawable);
        }

        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
          @Override
          public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
          }

          @Override
          public void onFailure(String id, Throwable throwable) {
          }
        };

        // Passing the holder's current controller lets Fresco reuse it on rebind.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setControllerListener(listener)
            .setOldController(mMultiDraweeHolder.get(i).getController())
            .setTapToRetryEnabled(true)
            .build();
        mMultiDraweeHolder.get(i).setController(controller);
        mMultiDraweeHolder.get(i).getTopLevelDrawable().setCallback(this);
      }
    }

    // The cell size is recomputed only in onMeasure, so a layout pass must run before the next
    // draw.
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
    // A temporary detach, as in a recycling list, is treated like a full one, so holders stop work
    // while off screen.
    detach();
  }

  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    attach();
  }

  /**
   * Restores callbacks only for holders bound to the current images, as setImageUris does, before
   * the holders resume.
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
    if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) {
      return;
    }
    long start = System.currentTimeMillis();
    super.onDraw(canvas);
    int left = 0;
    int top = 0;
    if (serverImages.size() == 1) {
      Drawable topLevelDrawable = mMultiDraweeHolder.get(0).getTopLevelDrawable();
      if (topLevelDrawable != null) {
        // The lone image covers the canvas, whose height onMeasure set from the 1.78 aspect.
        topLevelDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        topLevelDrawable.draw(canvas);
      }
    } else {
      for (int i = 0; i < serverImages.size(); i++) {
        Drawable topLevelDrawable = mMultiDraweeHolder.get(i).getTopLevelDrawable();
        // left resets at the first column and top advances after the last one; with three columns,
        // 92px cells and 12px gaps, index 4 lands at left 104, top 104.
        if (i % mColumnCount == 0) {
          left = 0;
        }
        if (topLevelDrawable != null) {
          topLevelDrawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
          topLevelDrawable.draw(canvas);
        }
        left += (mDraweeSize + mSpaceSize);
        if (i % mColumnCount != 0 && (i % mColumnCount) == (mColumnCount - 1)) {
          top += (mDraweeSize + mSpaceSize);
        }
      }
    }
    long end = System.currentTimeMillis();
    long duration = end - start;
    drawnTimes += 1;
    drawnDuration += duration;
  }

  /**
   * Repeats the grid walk of onDraw; an index past the last image returns an empty rect, which
   * invalidateDrawable skips.
   */
  public Rect getBoundsFromIndex(int index) {
    int left = 0;
    int top = 0;
    Rect rect = new Rect();
    if (index < 0) {
      rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
      return rect;
    }
    for (int i = 0; i < serverImages.size(); i++) {
      if (i % mColumnCount == 0) {
        left = 0;
      }
      if (serverImages.size() == 1) {
        rect.set(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
        return rect;
      }
      if (i == index) {
        rect.set(left, top, left + mDraweeSize, top + mDraweeSize);
        return rect;
      }
      left += (mDraweeSize + mSpaceSize);
      if (i % mColumnCount != 0 && (i % mColumnCount) == (mColumnCount - 1)) {
        top += (mDraweeSize + mSpaceSize);
      }
    }
    return rect;
  }

  /**
   * Finds the column whose span contains x, then walks the rows until one contains y; a gap leaves
   * col at -1 or row past the end, and either case yields -1.
   */
  private int getIndexFromPoint(float x, float y) {
    int index;
    if (serverImages.size() == 1) {
      index = 0;
    } else {
      int row = 0;
      int col = -1;
      int rowStart;
      int rowEnd;
      for (int i = 0; i < mColumnCount; i++) {
        // With 92px cells and 12px gaps, column 1 spans x 104 to 196, so (110, 50) gives index 1
        // and x = 95 gives -1.
        int colStart = i * mDraweeSize + i * mSpaceSize;
        int colEnd = colStart + mDraweeSize;
        if (x >= colStart && x < colEnd) {
          col = i;
        }
      }
      // The number of rows is images divided by columns, rounded up, so five images in three
      // columns give two rows.
      for (int i = 0; i < Math.ceil(serverImages.size() * 1f / (mColumnCount * 1f)); i++) {
        rowStart = row * mDraweeSize + row * mSpaceSize;
        rowEnd = rowStart + mDraweeSize;
        if (y >= rowStart && y < rowEnd) {
          break;
        } else {
          row++;
        }
      }
      index = mColumnCount * row + col;
      if (col < 0 || index >= serverImages.size()) {
        index = -1;
      }
    }
    return index;
  }


  @Override protected boolean verifyDrawable(Drawable who) {
    // Lets the holders' drawables schedule frames and invalidations against this view.
    return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
  }

  /**
   * Redraws only the cell that owns the drawable, not the whole view.
   */
  @Override public void invalidateDrawable(@NonNull Drawable drawable) {
    int index = -1;
    for (int i = 0; i < mMultiDraweeHolder.size(); i++) {
      if (drawable == mMultiDraweeHolder.get(i).getTopLevelDrawable()) {
        index = i;
        break;
      }
    }
    if (index != -1) {
      Rect bounds = getBoundsFromIndex(index);
      // Unbound holders and an unmeasured view give empty bounds, so nothing is invalidated.
      if (bounds.height() == 0 || bounds.width() == 0) {
        return;
      }
      invalidate(bounds);
    }
  }

  public float dipToPixels(Context context,float dipValue) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
  }
}
