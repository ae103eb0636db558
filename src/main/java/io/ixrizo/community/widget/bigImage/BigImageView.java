package io.ixrizo.community.widget.bigImage;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.OnOverScrollListener;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Zoomable large image of the media browser: downloads the picture through Fresco's pipeline into
 * a file (showing progress through a ProgressIndicator) and displays it tiled in a
 * SubsamplingScaleImageView. With optimized display a tall image fills the width from its top.
 * While dragging it tells its OnOverScrollListener whether the image is already at its top or
 * bottom edge in the drag direction (so a vertical swipe may close the browser).
 */
public class BigImageView extends FrameLayout {
    /** Initial scale types (setInitScaleType). */
    public static final int INIT_SCALE_TYPE_CENTER_CROP = 2;
    public static final int INIT_SCALE_TYPE_CENTER_INSIDE = 3;
    public static final int INIT_SCALE_TYPE_START = 4;
    /** Writes downloaded images to files off the main thread. */
    private static final Executor DOWNLOAD_EXECUTOR = Executors.newSingleThreadExecutor();

    private final SubsamplingScaleImageView mImageView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ProgressIndicator mProgressIndicator;
    private View mProgressView;
    private OnOverScrollListener mOnOverScrollListener;
    private boolean mOptimizeDisplay;
    private DataSource<CloseableReference<PooledByteBuffer>> mDataSource;
    private float mLastY;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new SubsamplingScaleImageView(context);
        mImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                optimizeDisplay();
            }
        });
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SubsamplingScaleImageView getImageView() {
        return mImageView;
    }

    /** How the image first fits the view: INIT_SCALE_TYPE_CENTER_CROP, _CENTER_INSIDE or _START. */
    public void setInitScaleType(int initScaleType) {
        switch (initScaleType) {
            case INIT_SCALE_TYPE_CENTER_CROP:
                mImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                break;
            case INIT_SCALE_TYPE_START:
                mImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
                break;
            default:
                mImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                break;
        }
    }

    /** Tall images open fitted to the width at their top, and a double tap zooms to the width. */
    public void setOptimizeDisplay(boolean optimizeDisplay) {
        mOptimizeDisplay = optimizeDisplay;
    }

    public void setProgressIndicator(ProgressIndicator progressIndicator) {
        mProgressIndicator = progressIndicator;
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        mOnOverScrollListener = listener;
    }

    /** Clicks are taken by the image view (a tap that is not a zoom gesture). */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        mImageView.setOnClickListener(listener);
    }

    /**
     * Shows an app resource given as "res:///<id>" or "res://<package>/<id>".
     */
    public void showResImage(String url) {
        Uri uri = Uri.parse(url);
        String id = uri.getLastPathSegment();
        if (id == null) {
            return;
        }
        try {
            mImageView.setImage(ImageSource.resource(Integer.parseInt(id)));
        } catch (NumberFormatException e) {
            // not a resource id: nothing to show
        }
    }

    /** Downloads the image (http, https, file, content, asset ...) and shows it. */
    public void showImage(final Uri uri) {
        if (mDataSource != null) {
            mDataSource.close();
        }
        startProgress();
        mDataSource = Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), this);
        mDataSource.subscribe(new ImageDownloadSubscriber(uri) {
            @Override
            protected void onProgress(final int progress) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressIndicator != null) {
                            mProgressIndicator.onProgress(progress);
                        }
                    }
                });
            }

            @Override
            protected void onSuccess(final File image) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishProgress();
                        mImageView.setImage(ImageSource.uri(Uri.fromFile(image)));
                    }
                });
            }

            @Override
            protected void onFail(Throwable t) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishProgress();
                    }
                });
            }
        }, DOWNLOAD_EXECUTOR);
    }

    private void startProgress() {
        if (mProgressIndicator == null) {
            return;
        }
        if (mProgressView == null) {
            mProgressView = mProgressIndicator.getView(this);
            if (mProgressView != null) {
                addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
        mProgressIndicator.onStart();
    }

    private void finishProgress() {
        if (mProgressIndicator != null) {
            mProgressIndicator.onFinish();
        }
        if (mProgressView != null) {
            removeView(mProgressView);
            mProgressView = null;
        }
    }

    private void optimizeDisplay() {
        int sWidth = mImageView.getSWidth();
        int sHeight = mImageView.getSHeight();
        int width = getWidth();
        int height = getHeight();
        if (!mOptimizeDisplay || sWidth <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float fitWidth = (float) width / sWidth;
        mImageView.setDoubleTapZoomScale(fitWidth);
        if ((float) sHeight / sWidth > (float) height / width) {
            mImageView.setScaleAndCenter(fitWidth, new PointF(sWidth / 2f, height / fitWidth / 2f));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mOnOverScrollListener != null) {
                    float dy = ev.getY() - mLastY;
                    mOnOverScrollListener.onOverScroll(atEdge(dy));
                }
                mLastY = ev.getY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether the image cannot move further for a drag of dy (down shows the top, up the bottom). */
    private boolean atEdge(float dy) {
        if (!mImageView.isReady()) {
            return true;
        }
        if (mImageView.getScale() <= mImageView.getMinScale()) {
            PointF top = mImageView.viewToSourceCoord(0, 0);
            PointF bottom = mImageView.viewToSourceCoord(0, getHeight());
            if (top == null || bottom == null) {
                return true;
            }
            boolean wholeHeight = top.y <= 0 && bottom.y >= mImageView.getSHeight();
            if (wholeHeight) {
                return true;
            }
        }
        PointF point = mImageView.viewToSourceCoord(0, dy > 0 ? 0 : getHeight());
        if (point == null) {
            return true;
        }
        return dy > 0 ? point.y <= 1 : point.y >= mImageView.getSHeight() - 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDataSource != null) {
            mDataSource.close();
            mDataSource = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
