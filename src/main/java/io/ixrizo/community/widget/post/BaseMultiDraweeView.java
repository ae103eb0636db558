/*
 * Draws up to nine remote images inside one plain View, using one Fresco drawee holder per image
 * instead of child views. setImageUris binds each image to the holder at the same index and
 * requests layout. onMeasure then derives the cell size and height from the width and the image
 * count, and onDraw places the holders' top-level drawables as one wide image, a two-by-two grid
 * for four images, or rows of mColumnCount otherwise. getBoundsFromIndex and getIndexFromPoint
 * repeat that layout to turn cells into rectangles and taps into indices, which drive partial
 * invalidation and the click listener. Holder drawables call back into this view only while it is
 * attached, as managed by attach and detach.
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

public class BaseMultiDraweeView extends View {

  public final static boolean DBG = false;
  public final static String TAG = BaseMultiDraweeView.class.getSimpleName();


  /**
   * Number of holders built in init; setImageUris, onDraw and attach use the holder at each
   * image's own index, so every image up to this count has its own holder.
   */
  private static int MAX_DRAWEE_COUNT = 9;
  /**
   * Width-to-height ratio of the view when it shows a single image, e.g. width 356 gives height
   * (int)(356 / 1.78 + 0.5) = 200.
   */
  private static float ONE_IMAGE_ASPECT = 1.78f;

  /**
   * Column count for lists other than one or four images; onMeasure also divides the width by it
   * to get the cell size even for four images, which then fill only two of those columns.
   */
  private int mColumnCount = 3;

  MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;
  /**
   * Starts empty and setImageUris swaps a null list for an empty one, so size checks here need no
   * null test.
   */
  private List<ImageJson> serverImages = new ArrayList<>();
  /**
   * Gap between cells in pixels, 3dp converted in init.
   */
  private int mSpaceSize;
  /**
   * Side of one square cell in pixels, set only when onMeasure runs with more or fewer than one
   * image; drawing, hit-testing and bounds all read it, so they depend on a measure pass having
   * run with the current list.
   */
  private int mDraweeSize;

  private OnItemClickListener mItemClickListener;
  private GestureDetector mGestureDetector;

  /**
   * Count of onDraw passes since the last setImageUris; drawnDuration sums their milliseconds.
   */
  private int drawnTimes;
  private int drawnDuration;

  public BaseMultiDraweeView(Context context) {
    super(context);
    init(context);
  }

  public BaseMultiDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public BaseMultiDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.mItemClickListener = onItemClickListener;
  }

  private void init(Context context) {
    mSpaceSize = (int) dipToPixels(context, 3.0f);
    // One builder is shared, but build() is called per holder below so each holder gets its own
    // hierarchy; placeholder and failure both use the skin's placeholder colour, and a fade of 0
    // shows loaded images at once.
    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(getResources())
            .setPlaceholderImage(new ColorDrawable(
                SkinCompatResources.getInstance().getColor(R.color.image_placeholder)))
            .setFailureImage(new ColorDrawable(SkinCompatResources.getInstance().getColor(R.color.image_placeholder)))
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setFadeDuration(0);

    mMultiDraweeHolder = new MultiDraweeHolder<>();

    for (int i = 0; i < MAX_DRAWEE_COUNT; i++) {
      DraweeHolder<GenericDraweeHierarchy> draweeHolder =
          DraweeHolder.create(builder.build(), context);
      // The callback sends each drawable's invalidations to invalidateDrawable here, and
      // verifyDrawable accepts them.
      draweeHolder.getTopLevelDrawable().setCallback(this);
      mMultiDraweeHolder.add(draweeHolder);
    }
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mItemClickListener != null) {

          // With one image the whole view is the target, so the tap point is not examined.
          if (serverImages.size() == 1) {
            mItemClickListener.onPicClick(0, getBoundsFromIndex(0));
          } else {
            float x = e.getX();
            float y = e.getY();

            // Can be -1 when the tap lands in a gap or past the last image; getBoundsFromIndex
            // then returns the whole view's rect.
            int itemIndex = getIndexFromPoint(x, y);

            mItemClickListener.onPicClick(itemIndex, getBoundsFromIndex(itemIndex));
          }
        }
        return super.onSingleTapConfirmed(e);
      }

      // Returning true on down makes onTouchEvent claim the gesture, so the later events still
      // arrive and taps and long presses can be recognised.
      @Override public boolean onDown(MotionEvent e) {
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

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (mGestureDetector != null) {
      return mGestureDetector.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    long start = System.currentTimeMillis();

    int w = View.MeasureSpec.getSize(widthMeasureSpec);
    int h;
    if (serverImages.size() == 1) {
      h = (int) (w / ONE_IMAGE_ASPECT + 0.5f);
    } else {
      // Example: width 300, gap 6, three columns: cell (300 - 12) / 3 = 96; five images give
      // rowCount 2 and height 96 * 2 + 6 = 198.
      mDraweeSize = (View.MeasureSpec.getSize(widthMeasureSpec) - mSpaceSize * (mColumnCount - 1))
          / mColumnCount;
      // Ceiling division of the count by the columns; an empty list gives 0 rows, and Math.max
      // keeps the gap term at 0, so the height is 0.
      int rowCount = serverImages.size() / mColumnCount + (serverImages.size() % mColumnCount == 0 ? 0 : 1);
      h = mDraweeSize * rowCount + mSpaceSize * Math.max(rowCount - 1, 0);
    }
    setMeasuredDimension(w, h);

    long end = System.currentTimeMillis();
    long duration = end - start;
  }

  public void setImageUris(List<ImageJson> images) {
    int index;
    // Callbacks are cleared on every holder first so holders left from a longer earlier list stop
    // invalidating this view; only holders bound below get the callback back.
    for (index = 0; index < MAX_DRAWEE_COUNT; index++) {
      mMultiDraweeHolder.get(index).getTopLevelDrawable().setCallback(null);
    }

    drawnTimes = 0;
    drawnDuration = 0;

    serverImages = images != null ? images : new ArrayList<ImageJson>();
    ImageRequest request;
    if (images != null && images.size() > 0) {

      ResizeOptions resizeOptions = new ResizeOptions((int) dipToPixels(getContext(), 100.0f), (int) dipToPixels(getContext(), 100.0f));

      for (index = 0; index < images.size(); index++) {
        request = null;

        if (index < serverImages.size()) {
          ImageJson imageBean = serverImages.get(index);

          // An empty thumb_url leaves the request null, so this holder loads no image while
          // binding continues.
          if (!TextUtils.isEmpty(imageBean.thumb_url)) {
            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageBean.thumb_url))
                .setProgressiveRenderingEnabled(false)
                .build();
          }
          GenericDraweeHierarchy hierarchy = mMultiDraweeHolder.get(index).getHierarchy();

          // The placeholder colour is read from the skin again on each bind instead of reusing the
          // drawable made in init.
          hierarchy.setPlaceholderImage(new ColorDrawable(
              SkinCompatResources.getInstance().getColor(R.color.image_placeholder)));

          int overlayType = 0;
          if (imageBean.isGif())
            overlayType = 2;

          ImageOverlayDrawable overlay = new ImageOverlayDrawable(overlayType);
          hierarchy.setOverlayImage(overlay);

        }

        ControllerListener listener = new BaseControllerListener<ImageInfo>() {

          @Override
          public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
          }

          @Override
          public void onFailure(String id, Throwable throwable) {
          }
        };

        // setOldController lets Fresco reuse the holder's previous controller when possible, and
        // tap to retry lets a failed load restart on a tap.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setControllerListener(listener)
            .setOldController(mMultiDraweeHolder.get(index).getController())
            .setTapToRetryEnabled(true) // 点击重试加载
            .build();
        mMultiDraweeHolder.get(index).setController(controller);

        mMultiDraweeHolder.get(index).getTopLevelDrawable().setCallback(this);

      }
    }
    // The image count changes the height and cell size, so layout must run again for onMeasure to
    // recompute mDraweeSize before drawing.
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
   * Restores callbacks only on holders in use, then onAttach attaches every holder's controller.
   */
  void attach() {
    for (int index = 0; index < serverImages.size(); index++) {
      mMultiDraweeHolder.get(index).getTopLevelDrawable().setCallback(this);
    }
    mMultiDraweeHolder.onAttach();
  }

  /**
   * Callbacks are dropped on all nine holders before detaching them, so no drawable invalidates
   * this view while it is off the window or temporarily detached.
   */
  void detach() {
    int index;
    for (index = 0; index < MAX_DRAWEE_COUNT; index++) {
      mMultiDraweeHolder.get(index).getTopLevelDrawable()
          .setCallback(null);
    }
    mMultiDraweeHolder.onDetach();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Nothing is laid out before a measure pass, so drawing is skipped.
    if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) return;
    long start = System.currentTimeMillis();
    super.onDraw(canvas);

    int left = 0;
    int top = 0;
    Drawable drawable;

    int imageSize = serverImages.size();
    // A single image fills the whole canvas at the ratio onMeasure chose.
    if (imageSize == 1) {
      // 绘制一张图片时
      drawable = mMultiDraweeHolder.get(0).getTopLevelDrawable();

      if (drawable != null) {
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
      }
    } else if (imageSize == 4) {
      // 绘制四张图片时
      for (int index = 0; index < serverImages.size(); index++) {
        drawable = mMultiDraweeHolder.get(index).getTopLevelDrawable();

        // Four images form a two-by-two grid: left resets at each even index and top moves down
        // after index 1; with cell 96 and gap 6 the cells start at (0,0), (102,0), (0,102) and
        // (102,102).
        if (index % (2) == 0) {
          left = 0;
        }

        if (drawable != null) {
          drawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
          drawable.draw(canvas);
        }
        left += mDraweeSize + mSpaceSize;

        if (index % mColumnCount != 0 && (index % (2)) == 1) {
          top += mDraweeSize + mSpaceSize;
        }
      }

    } else {
      // 绘制多张图片，一行排满，再换行
      for (int index = 0; index < serverImages.size(); index++) {
        drawable = mMultiDraweeHolder.get(index).getTopLevelDrawable();

        // Rows of mColumnCount: left resets at each row start and top moves down after the last
        // column, e.g. after index 2 and 5 with three columns.
        if (index % mColumnCount == 0) {
          left = 0;
        }

        if (drawable != null) {
          drawable.setBounds(left, top, left + mDraweeSize, top + mDraweeSize);
          drawable.draw(canvas);
        }
        left += mDraweeSize + mSpaceSize;

        if (index % mColumnCount != 0 && (index % mColumnCount) == (mColumnCount - 1)) {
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
   * Follows the grid of onDraw: two columns for four images, otherwise row by row. A negative
   * index or a single image gives
   * the whole view, and an index past the list gives an empty rect.
   */
  private Rect getBoundsFromIndex(int index) {
    Rect rect = new Rect();

    int l = 0;
    int t = 0;
    // Example: five images, cell 96, gap 6: walking to index 4 passes the first row and stops at l
    // 102, t 102, giving rect (102, 102, 198, 198).
    int columnCount = serverImages.size() == 4 ? 2 : mColumnCount;
    if (index >= 0) {
      for (int i = 0; i < serverImages.size(); i++) {

        if (i % columnCount == 0) {
          l = 0;
        }

        if (serverImages.size() == 1) {
          rect.set(l, t, l + getMeasuredWidth(), t + getMeasuredHeight());
          return rect;
        }

        if (i == index) {
          rect.set(l, t, l + mDraweeSize, t + mDraweeSize);
          return rect;
        }

        l += mDraweeSize + mSpaceSize;

        if (i % columnCount != 0 && (i % columnCount) == (columnCount - 1)) {
          t += mDraweeSize + mSpaceSize;
        }
      }
    } else {
      rect.set(l, t, l + getMeasuredWidth(), t + getMeasuredHeight());
    }

    return rect;
  }

  private int getIndexFromPoint(float x, float y) {
    int itemIndex = 0;

    if (serverImages.size() == 1) {
      // 只有一张图片时
      itemIndex = 0;

    } else if (serverImages.size() == 4) {
      // 有四张图片时
      int columnIndex = -1;
      // A point in the gap between columns or right of the second column leaves columnIndex at -1.
      for (int i = 0; i < 2; i++) {
        int left = i * mDraweeSize + i * mSpaceSize;
        int right = left + mDraweeSize;

        if (x >= left && x < right) {
          columnIndex = i;
        }
      }

      if (columnIndex >= 0) {
        int rowIndex = 0;
        // Rows are walked down from the top until the point falls inside one; a point in a gap is
        // found above the next row's top and gives -1.
        while (true) {
          int top = rowIndex * mDraweeSize + rowIndex * mSpaceSize;
          int bottom = top + mDraweeSize;

          // the point lies above this row, i.e. in a gap between rows
          if (y < top) {
            rowIndex = -1;
            break;
          }
          if (y >= top && y < bottom) {
            break;
          }
          rowIndex++;
        }

        if (rowIndex < 0) {
          itemIndex = -1;
        } else if (columnIndex == 0) {
          itemIndex = rowIndex == 0 ? 0 : 2;
        } else if (columnIndex == 1) {
          itemIndex = rowIndex == 0 ? 1 : 3;
        }

      } else {
        itemIndex = -1;
      }
    } else {
      // 有多张图片，并且数量不等于四时
      int rowIndex = 0;
      int columnIndex = -1;

      // Example: cell 96, gap 6, tap at (150, 110): column 1 spans 102 to 198 and row 1 spans 102
      // to 198, so the index is 1 * 3 + 1 = 4, kept only if at least five images exist.
      for (int i = 0; i < mColumnCount; i++) {
        int left = i * mDraweeSize + i * mSpaceSize;
        int right = left + mDraweeSize;

        if (x >= left && x < right) {
          columnIndex = i;
        }
      }

      while (true) {
        int top = rowIndex * mDraweeSize + rowIndex * mSpaceSize;
        int bottom = top + mDraweeSize;

        // the point lies above this row, i.e. in a gap between rows
        if (y < top) {
          rowIndex = -1;
          break;
        }
        if (y >= top && y < bottom) {
          break;
        }
        rowIndex++;
      }
      if (rowIndex < 0 || columnIndex < 0) {
        itemIndex = -1;
      } else {
        itemIndex = rowIndex * mColumnCount + columnIndex;

        if (itemIndex >= serverImages.size()) {
          itemIndex = -1;
        }
      }
    }

    return itemIndex;
  }

  /**
   * Lets the view accept invalidations and scheduled animations from the holders' drawables as
   * well as its own.
   */
  @Override protected boolean verifyDrawable(Drawable who) {
    return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
  }

  /**
   * Redraws only the cell of the holder whose drawable changed; drawables outside the holders are
   * ignored, and holders past the current list get an empty rect, so nothing is invalidated for
   * them.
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

      if (rect.height() != 0 && rect.width() != 0) {
        invalidate(rect);
      }
    }
  }

  public interface OnItemClickListener {
    void onPicClick(int index, Rect rect);

    void onLongClick();
  }

  /**
   * Converts dp to pixels by the display density, e.g. 3dp at density 2 gives 6 pixels.
   */
  public float dipToPixels(Context context, float dipValue) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
  }
}
