package cn.melsania.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image through Fresco in any ImageView: a Drawee view gets a controller (rounding and
 * placeholder on its hierarchy); a plain ImageView gets the decoded picture from the image
 * pipeline, the newest request per view winning.
 */
final class FrescoDisplay {

    /** The request each plain ImageView waits for; an older one is closed when a new one starts. */
    private static final Map<ImageView, DataSource<CloseableReference<CloseableImage>>> REQUESTS =
            new WeakHashMap<>();
    /** Animated images shown in plain ImageViews stay open while shown. */
    private static final Map<ImageView, CloseableReference<CloseableImage>> SHOWN = new WeakHashMap<>();

    private FrescoDisplay() {
    }

    /**
     * @param width         decode width in px, or 0 or less to decode at full size
     * @param height        decode height in px, or 0 or less to decode at full size
     * @param cornersRadius corner radius in px, 0 or less for none (a Drawee view keeps its own)
     * @param placeholder   shown until the image arrives, or null
     * @param animate       play animated images (GIF) if the pipeline decodes them as animations
     */
    static void show(ImageView view, Uri uri, int width, int height, float cornersRadius,
                     Drawable placeholder, boolean animate) {
        if (view == null) {
            return;
        }
        ImageRequest request = null;
        if (uri != null) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            request = builder.build();
        }
        if (view instanceof DraweeView) {
            showInDrawee(view, request, cornersRadius, placeholder, animate);
        } else {
            showInImageView(view, request, cornersRadius, placeholder, animate);
        }
    }

    @SuppressWarnings("unchecked")
    private static void showInDrawee(ImageView view, ImageRequest request, float cornersRadius,
                                     Drawable placeholder, boolean animate) {
        DraweeView<GenericDraweeHierarchy> drawee = (DraweeView<GenericDraweeHierarchy>) view;
        if (!drawee.hasHierarchy()) {
            drawee.setHierarchy(new GenericDraweeHierarchyBuilder(view.getResources()).build());
        }
        Object hierarchy = drawee.getHierarchy();
        if (hierarchy instanceof GenericDraweeHierarchy) {
            GenericDraweeHierarchy generic = (GenericDraweeHierarchy) hierarchy;
            if (cornersRadius > 0) {
                generic.setRoundingParams(RoundingParams.fromCornersRadius(cornersRadius));
            }
            if (placeholder != null) {
                generic.setPlaceholderImage(placeholder);
            }
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(drawee.getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(animate)
                .build();
        drawee.setController(controller);
    }

    private static void showInImageView(final ImageView view, ImageRequest request,
                                        final float cornersRadius, Drawable placeholder,
                                        final boolean animate) {
        DataSource<CloseableReference<CloseableImage>> previous = REQUESTS.remove(view);
        if (previous != null) {
            previous.close();
        }
        CloseableReference.closeSafely(SHOWN.remove(view));
        view.setImageDrawable(placeholder);
        if (request == null) {
            return;
        }
        final DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(request, view.getContext());
        REQUESTS.put(view, source);
        source.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished() || REQUESTS.get(view) != dataSource) {
                    return;
                }
                REQUESTS.remove(view);
                CloseableReference<CloseableImage> result = dataSource.getResult();
                if (result == null) {
                    return;
                }
                try {
                    Drawable drawable = toDrawable(view.getContext(), result, cornersRadius, animate, view);
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                        if (drawable instanceof Animatable) {
                            ((Animatable) drawable).start();
                        }
                    }
                } finally {
                    CloseableReference.closeSafely(result);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The placeholder stays.
                if (REQUESTS.get(view) == dataSource) {
                    REQUESTS.remove(view);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /** A drawable of its own for the decoded image: still bitmaps are copied out of the pool. */
    private static Drawable toDrawable(Context context, CloseableReference<CloseableImage> result,
                                       float cornersRadius, boolean animate, ImageView view) {
        CloseableImage image = result.get();
        if (image instanceof CloseableBitmap) {
            Bitmap pooled = ((CloseableBitmap) image).getUnderlyingBitmap();
            Bitmap bitmap = pooled.copy(pooled.getConfig() != null ? pooled.getConfig() : Bitmap.Config.ARGB_8888, false);
            if (bitmap == null) {
                return null;
            }
            if (cornersRadius > 0) {
                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                rounded.setCornerRadius(cornersRadius);
                return rounded;
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        DrawableFactory animated = animate
                ? Fresco.getImagePipelineFactory().getAnimatedDrawableFactory(context) : null;
        if (animated != null && animated.supportsImageType(image)) {
            // The animation reads its frames from the image, so the image stays open while shown.
            SHOWN.put(view, result.clone());
            return animated.createDrawable(image);
        }
        return null;
    }
}
