/*
 * Shows a picture under a fixed crop frame where it can be pinched, dragged and turned with a
 * scroll wheel, then crops it into the output URI and finishes with the result. onCreate wires the
 * views and listeners first and only then calls setImageData, which reads the intent extras and
 * starts loading the picture. The load listener sets mLoaded, and crop() does nothing until that
 * flag is set. Every error path goes through finishWithError, which returns UCrop.RESULT_ERROR
 * with the throwable.
 */
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.image.R;

import com.android.support.statusbar.LightStatusBarCompat;
import com.android.support.statusbar.StatusBarCompat;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.CropImageView;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

import java.util.Locale;

/**
 * The maker's crop screen on uCrop's views: the picture is moved, pinched and turned under a
 * fixed crop frame of the requested aspect ratio; 完成 saves the cropped picture to the output
 * URI and returns it (UCrop.getOutput reads the result), 取消 or back returns nothing. Started
 * by UCrop.getIntent with the UCrop.EXTRA_* and UCrop.Options extras.
 */
public class UCropActivity extends AppCompatActivity {

    /** Wheel pixels per degree of rotation. */
    private static final int ROTATE_WIDGET_SENSITIVITY_COEFFICIENT = 42;
    /**
     * Used when the intent carries no quality, or no format name or one that Bitmap.CompressFormat
     * does not know; Bitmap.compress takes quality in the range 0 to 100.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 90;
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private GestureCropImageView mGestureCropImageView;
    private TextView mTextViewRotateAngle;
    private Unbinder mUnbinder;
    /**
     * Both are replaced by setImageData from the intent's compression extras before any crop can
     * run.
     */
    private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
    private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;
    /**
     * Set by onLoadComplete; until then crop() returns at once, so nothing is saved from an empty
     * view.
     */
    private boolean mLoaded;
    /**
     * Set when a crop starts and not cleared here, so a second tap on 完成 while saving starts no
     * second crop; both callback branches finish the activity.
     */
    private boolean mCropping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity_photobox);
        // ButterKnife must bind after setContentView because it looks up views in the inflated
        // layout; the Unbinder is released in onDestroy.
        mUnbinder = ButterKnife.bind(this);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        // false asks for light (white) icons so they stay visible on the black bar set just above.
        LightStatusBarCompat.setLightStatusBar(getWindow(), false);

        Intent intent = getIntent();
        String title = intent.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        // An absent or empty title keeps whatever text the layout gives ucrop_title.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.ucrop_title)).setText(title);
        }
        findViewById(R.id.ucrop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes the same way as back; with no setResult before finishing, the caller
                // gets RESULT_CANCELED.
                onBackPressed();
            }
        });
        mTextViewRotateAngle = (TextView) findViewById(R.id.text_view_rotate);

        UCropView uCropView = (UCropView) findViewById(R.id.ucrop);
        mGestureCropImageView = uCropView.getCropImageView();
        mGestureCropImageView.setTransformImageListener(mImageListener);
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(true);
        OverlayView overlayView = uCropView.getOverlayView();
        overlayView.setFreestyleCropEnabled(false);
        overlayView.setShowCropFrame(true);
        overlayView.setShowCropGrid(true);

        ((HorizontalProgressWheelView) findViewById(R.id.rotate_scroll_wheel))
                .setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {
                    @Override
                    public void onScrollStart() {
                        // Stops any running animation of the crop view so it does not work against
                        // the rotation the wheel is applying.
                        mGestureCropImageView.cancelAllAnimations();
                    }

                    @Override
                    public void onScroll(float delta, float totalDistance) {
                        // delta is in wheel pixels, so an 84-pixel drag turns the picture by 84 /
                        // 42 = 2 degrees.
                        mGestureCropImageView.postRotate(delta / ROTATE_WIDGET_SENSITIVITY_COEFFICIENT);
                    }

                    @Override
                    public void onScrollEnd() {
                        // The picture is brought back to cover the crop frame only when the drag
                        // ends, so the angle can change freely during the drag.
                        mGestureCropImageView.setImageToWrapCropBounds();
                    }
                });
        // Shows an angle of 0 before the crop view reports any rotation.
        setRotateText(0);
        setImageData(intent);
    }

    /** Reads the input, output, aspect ratio, size and compression extras and loads the picture. */
    private void setImageData(Intent intent) {
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Both URIs are required; if either is absent the screen finishes with RESULT_ERROR before
        // anything loads.
        if (inputUri == null || outputUri == null) {
            finishWithError(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
            return;
        }
        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        if (!TextUtils.isEmpty(formatName)) {
            try {
                // valueOf matches the exact enum name, so "PNG" works but "png" or "GIF" throws
                // and falls back to JPEG.
                mCompressFormat = Bitmap.CompressFormat.valueOf(formatName);
            } catch (IllegalArgumentException e) {
                mCompressFormat = DEFAULT_COMPRESS_FORMAT;
            }
        }
        mCompressQuality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);

        float aspectX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float aspectY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        // The ratio applies only when both sides are positive: 16 and 9 give about 1.78; a missing
        // or zero side keeps the source picture's own ratio.
        mGestureCropImageView.setTargetAspectRatio(aspectX > 0 && aspectY > 0
                ? aspectX / aspectY : CropImageView.SOURCE_IMAGE_ASPECT_RATIO);
        int maxSizeX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxSizeY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        // Both limits must be positive, otherwise the crop view keeps its own limits.
        if (maxSizeX > 0 && maxSizeY > 0) {
            mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
            mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
        }
        try {
            mGestureCropImageView.setImageUri(inputUri, outputUri);
        } catch (Exception e) {
            // Covers errors thrown while starting the load; failures reported later arrive through
            // mImageListener.onLoadFailure.
            finishWithError(e);
        }
    }

    /**
     * Links the crop view's events to the screen: a successful load enables crop(), a failed one
     * shows a toast and finishes with the error, and each rotation updates the angle label.
     */
    private final TransformImageView.TransformImageListener mImageListener =
            new TransformImageView.TransformImageListener() {
                @Override
                public void onLoadComplete() {
                    mLoaded = true;
                }

                @Override
                public void onLoadFailure(Exception e) {
                    Toast.makeText(UCropActivity.this, R.string.image_crop_load_failed, Toast.LENGTH_SHORT).show();
                    finishWithError(e);
                }

                @Override
                public void onRotate(float currentAngle) {
                    setRotateText(currentAngle);
                }

                // Scale changes are not shown anywhere.
                @Override
                public void onScale(float currentScale) {
                }
            };

    private void setRotateText(float angle) {
        // The angle float is formatted with the device locale, so the decimal separator follows
        // the device's settings.
        mTextViewRotateAngle.setText(String.format(Locale.getDefault(),
                getString(R.string.image_crop_angle_format), angle));
    }

    /** 还原: back to no rotation and the smallest scale, the picture filling the frame. */
    public void reset() {
        mGestureCropImageView.cancelAllAnimations();
        // Rotating by minus the current angle cancels all rotation, for example 37.5 degrees gets
        // a turn of -37.5.
        mGestureCropImageView.postRotate(-mGestureCropImageView.getCurrentAngle());
        mGestureCropImageView.zoomOutImage(mGestureCropImageView.getMinScale());
        // After zooming out to the minimum scale, the picture is fitted back around the crop
        // frame; false asks uCrop for no animation.
        mGestureCropImageView.setImageToWrapCropBounds(false);
    }

    /** 完成: crops, saves to the output URI and returns RESULT_OK with it. */
    public void crop() {
        if (!mLoaded || mCropping) {
            return;
        }
        mCropping = true;
        // Exactly one of the two callbacks ends the screen, either with RESULT_OK or with
        // RESULT_ERROR.
        mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
                // The result carries the saved URI, the frame's ratio and the output size in
                // pixels, under UCrop's keys.
                setResult(RESULT_OK, new Intent()
                        .putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri)
                        .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, mGestureCropImageView.getTargetAspectRatio())
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight));
                finish();
            }

            @Override
            public void onCropFailure(Throwable t) {
                Toast.makeText(UCropActivity.this, R.string.image_crop_failed, Toast.LENGTH_SHORT).show();
                finishWithError(t);
            }
        });
    }

    /** The button beside the wheel: turns the picture back to 0°. */
    public void resetRotate() {
        mGestureCropImageView.cancelAllAnimations();
        // Undoes the rotation the same way reset does but keeps the current scale.
        mGestureCropImageView.postRotate(-mGestureCropImageView.getCurrentAngle());
        mGestureCropImageView.setImageToWrapCropBounds();
    }

    /** The other button beside the wheel: turns the picture 90° clockwise. */
    public void rotateByAngle() {
        mGestureCropImageView.cancelAllAnimations();
        // Adds 90 to the current angle, so 30 degrees becomes 120.
        mGestureCropImageView.postRotate(90);
        mGestureCropImageView.setImageToWrapCropBounds();
    }

    private void finishWithError(Throwable throwable) {
        // The throwable goes into the result intent under UCrop.EXTRA_ERROR for the caller to
        // read.
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops animations while the screen is hidden; the null check covers a stop that comes
        // before onCreate assigned the view.
        if (mGestureCropImageView != null) {
            mGestureCropImageView.cancelAllAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy; clearing the field means a repeat call does not unbind a
        // second time.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }
}
