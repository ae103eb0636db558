package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse's SelectionSpec: the settings of the picker being opened, filled by
 * SelectionCreator and read by MatisseActivity and the preview screens.
 */
public final class SelectionSpec {

    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public boolean nightMode;
    public boolean countable;
    public boolean capture;
    public int maxSelectable;
    public List<Filter> filters;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale;
    public List<ResultItem> selected;
    /** Never null: until the app sets one, a decoder that shows a GIF's first frame. */
    public ImageEngine imageEngine;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    /** The spec back at its defaults, for a new picker. */
    public static SelectionSpec getCleanInstance() {
        INSTANCE.reset();
        return INSTANCE;
    }

    private void reset() {
        mimeTypeSet = MimeType.ofAll();
        mediaTypeExclusive = true;
        showSingleMediaType = false;
        nightMode = false;
        countable = false;
        capture = false;
        maxSelectable = 1;
        filters = new ArrayList<>();
        gridExpectedSize = 0;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        thumbnailScale = 0.5f;
        selected = new ArrayList<>();
        imageEngine = new StillImageEngine();
    }

    /** Decodes the first frame, sampled down to the requested size. */
    private static final class StillImageEngine implements ImageEngine {
        @Override
        public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView,
                Uri uri) {
            imageView.setImageBitmap(PhotoMetadataUtils.decodeSampled(
                    context.getContentResolver(), uri, resizeX, resizeY));
        }
    }
}
