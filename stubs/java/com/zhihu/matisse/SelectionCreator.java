package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse's SelectionCreator: the builder behind Matisse.choose, writing each setting
 * into SelectionSpec and starting MatisseActivity for a result.
 */
public final class SelectionCreator {

    private final Matisse mMatisse;
    private final SelectionSpec mSpec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        mSpec = SelectionSpec.getCleanInstance();
        mSpec.mimeTypeSet = mimeTypes == null || mimeTypes.isEmpty()
                ? MimeType.ofAll() : EnumSet.copyOf(mimeTypes);
        mSpec.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator nightMode(boolean nightMode) {
        mSpec.nightMode = nightMode;
        return this;
    }

    /** Numbers the checked items 1, 2, 3 in picking order instead of a plain tick. */
    public SelectionCreator countable(boolean countable) {
        mSpec.countable = countable;
        return this;
    }

    /** Offers a camera cell first in the grid. */
    public SelectionCreator capture(boolean enable) {
        mSpec.capture = enable;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        mSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null");
        }
        mSpec.filters.add(filter);
        return this;
    }

    /** Wished cell width in pixels; the column count is the screen width divided by it. */
    public SelectionCreator gridExpectedSize(int size) {
        mSpec.gridExpectedSize = size;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mSpec.orientation = orientation;
        return this;
    }

    /** Thumbnails are decoded at this fraction of the cell size. */
    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        mSpec.thumbnailScale = scale;
        return this;
    }

    /** Items shown as already checked when the picker opens. */
    public SelectionCreator withSelected(List<ResultItem> selected) {
        mSpec.selected = selected == null ? new ArrayList<ResultItem>() : new ArrayList<>(selected);
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        if (imageEngine != null) {
            mSpec.imageEngine = imageEngine;
        }
        return this;
    }

    /** Opens the picker; the choice comes back to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
