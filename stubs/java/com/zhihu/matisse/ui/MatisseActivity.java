/*
 * Reads the shared SelectionSpec, restores the checked items and any pending camera URI after
 * recreation, and lays out a grid with a fixed column count. Once storage permission is held, it
 * loads the media into that grid. GridAdapter draws the cells and hands thumbnail decoding to a
 * single worker thread, whose bitmaps go into an LruCache keyed by path and are posted back to the
 * main thread. Taps toggle entries in mSelected. Both the done button and a successful camera shot
 * end in finishWith, which fills in missing image sizes and returns RESULT_OK.
 */
package com.zhihu.matisse.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.loader.MediaStoreLoader;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.picture.AlbumPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Matisse's picker screen (MatisseActivity): a grid of the device's images and videos
 * from MediaStore, of the types in SelectionSpec, with an optional camera cell first. A tap checks
 * or unchecks an item (filters and the limit apply), a long press previews it, "完成" returns the
 * checked items as Matisse.EXTRA_RESULT_SELECTION. A photo taken with the camera cell is returned
 * alone at once.
 */
public class MatisseActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private static final int REQUEST_CAPTURE = 24;
    private static final int REQUEST_PERMISSION = 25;
    private static final String STATE_SELECTED = "state_selected";
    private static final String STATE_CAPTURE_URI = "state_capture_uri";
    private static final int DEFAULT_COLUMNS = 4;

    private SelectionSpec mSpec;
    private final List<ResultItem> mItems = new ArrayList<>();
    private ArrayList<ResultItem> mSelected = new ArrayList<>();
    private Uri mCaptureUri;

    private GridView mGrid;
    private TextView mEmpty;
    private TextView mDone;
    private GridAdapter mAdapter;
    private int mCellSize;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mDecoder;
    private LruCache<String, Bitmap> mThumbnails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSpec = SelectionSpec.getInstance();
        super.onCreate(savedInstanceState);
        if (mSpec.orientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(mSpec.orientation);
        }
        setContentView(R.layout.matisse_activity);

        if (savedInstanceState != null) {
            ArrayList<ResultItem> saved = savedInstanceState.getParcelableArrayList(STATE_SELECTED);
            mSelected = saved == null ? new ArrayList<ResultItem>() : saved;
            mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        } else {
            mSelected = new ArrayList<>(mSpec.selected);
        }

        mDecoder = Executors.newSingleThreadExecutor();
        int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        mThumbnails = new LruCache<String, Bitmap>(Math.max(cacheKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };

        View root = findViewById(R.id.matisse_root);
        View bar = findViewById(R.id.matisse_bar);
        TextView title = (TextView) findViewById(R.id.matisse_title);
        TextView back = (TextView) findViewById(R.id.matisse_back);
        mDone = (TextView) findViewById(R.id.matisse_done);
        mEmpty = (TextView) findViewById(R.id.matisse_empty);
        mGrid = (GridView) findViewById(R.id.matisse_grid);

        int background = ContextCompat.getColor(this, mSpec.nightMode
                ? R.color.matisse_background_night : R.color.matisse_background);
        int barColor = ContextCompat.getColor(this, mSpec.nightMode
                ? R.color.matisse_bar_night : R.color.matisse_bar);
        int textColor = ContextCompat.getColor(this, mSpec.nightMode
                ? R.color.matisse_text_night : R.color.matisse_text);
        root.setBackgroundColor(background);
        bar.setBackgroundColor(barColor);
        title.setTextColor(textColor);
        back.setTextColor(textColor);
        mEmpty.setTextColor(textColor);
        title.setText(onlyImages() ? R.string.matisse_title_images : R.string.matisse_title_media);

        back.setOnClickListener(this);
        mDone.setOnClickListener(this);

        int columns = DEFAULT_COLUMNS;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (mSpec.gridExpectedSize > 0) {
            columns = Math.max(1, Math.round(screenWidth / (float) mSpec.gridExpectedSize));
        }
        int spacing = getResources().getDimensionPixelSize(R.dimen.matisse_grid_spacing);
        mCellSize = Math.max(1, (screenWidth - spacing * (columns - 1)) / columns);
        mGrid.setNumColumns(columns);
        mGrid.setColumnWidth(mCellSize);
        mGrid.setHorizontalSpacing(spacing);
        mGrid.setVerticalSpacing(spacing);
        mAdapter = new GridAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);

        updateDone();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadMedia();
            } else {
                showEmpty(R.string.matisse_no_permission);
            }
        }
    }

    private boolean onlyImages() {
        for (MimeType type : mSpec.mimeTypeSet) {
            if (!MimeType.isImage(type.mMimeTypeName)) {
                return false;
            }
        }
        return true;
    }

    private void loadMedia() {
        mItems.clear();
        try {
            // This runs the whole query synchronously on the main thread and fills one grid with
            // no album list, unlike Matisse, which loads albums and media in the background
            // through loaders.
            mItems.addAll(MediaStoreLoader.load(getContentResolver(), mSpec.mimeTypeSet));
        } catch (SecurityException e) {
            showEmpty(R.string.matisse_no_permission);
            return;
        } catch (RuntimeException e) {
            showEmpty(R.string.matisse_empty);
            return;
        }
        mAdapter.notifyDataSetChanged();
        if (mItems.isEmpty() && !mSpec.capture) {
            showEmpty(R.string.matisse_empty);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    private void showEmpty(int text) {
        mAdapter.notifyDataSetChanged();
        mEmpty.setText(text);
        mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_SELECTED, mSelected);
        outState.putParcelable(STATE_CAPTURE_URI, mCaptureUri);
    }

    @Override
    protected void onDestroy() {
        mDecoder.shutdownNow();
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.matisse_back) {
            onBackPressed();
        } else if (id == R.id.matisse_done) {
            if (!mSelected.isEmpty()) {
                finishWith(mSelected);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultItem item = mAdapter.getItem(position);
        if (item == null) {
            capture();
            return;
        }
        int index = indexOfSelected(item);
        if (index >= 0) {
            mSelected.remove(index);
        } else if (canSelect(item)) {
            if (mSpec.maxSelectable == 1) {
                mSelected.clear();
            }
            mSelected.add(item);
        }
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    /**
     * Only images can be previewed here, and only by a long press. Matisse's own grid opens its
     * preview when a thumbnail is tapped and checks items through the check mark.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ResultItem item = mAdapter.getItem(position);
        if (item == null || item.isVideo()) {
            return false;
        }
        AlbumPreviewActivity.open(this, 0, new ArrayList<>(Collections.singletonList(item)));
        return true;
    }

    /** Applies the limit, the images-or-videos rule and the app's filters, with a toast on refusal. */
    private boolean canSelect(ResultItem item) {
        if (mSpec.maxSelectable > 1 && mSelected.size() >= mSpec.maxSelectable) {
            toast(getString(R.string.matisse_over_count, mSpec.maxSelectable));
            return false;
        }
        if (mSpec.mediaTypeExclusive && mSpec.maxSelectable > 1) {
            for (ResultItem chosen : mSelected) {
                if (chosen.isVideo() != item.isVideo()) {
                    toast(getString(R.string.matisse_type_conflict));
                    return false;
                }
            }
        }
        for (Filter filter : mSpec.filters) {
            String cause = filter.filter(this, item);
            if (cause != null) {
                toast(cause);
                return false;
            }
        }
        return true;
    }

    /** Position among the checked items, matched by path (items may come from another source). */
    private int indexOfSelected(ResultItem item) {
        for (int i = 0; i < mSelected.size(); i++) {
            String path = mSelected.get(i).path;
            if (path != null && path.equals(item.path)) {
                return i;
            }
        }
        return -1;
    }

    private void updateDone() {
        int count = mSelected.size();
        mDone.setEnabled(count > 0);
        mDone.setAlpha(count > 0 ? 1f : 0.5f);
        mDone.setText(count > 0
                ? getString(R.string.matisse_done_count, count, mSpec.maxSelectable)
                : getString(R.string.matisse_done));
    }

    /** Fills in a missing pixel size from the image header, then returns the items. */
    private void finishWith(List<ResultItem> items) {
        ArrayList<ResultItem> result = new ArrayList<>();
        for (ResultItem item : items) {
            if ((item.width <= 0 || item.height <= 0) && !item.isVideo() && item.path != null) {
                Point size = PhotoMetadataUtils.getImageSize(getContentResolver(),
                        Uri.fromFile(new File(item.path)));
                item.width = size.x;
                item.height = size.y;
            }
            result.add(item);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, result);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Makes a MediaStore row for the photo and lets the camera app write into it. */
    private void capture() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeType.JPEG.mMimeTypeName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                String.format(Locale.US, "IMG_%d.jpg", System.currentTimeMillis()));
        try {
            mCaptureUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            mCaptureUri = null;
        }
        if (mCaptureUri == null) {
            toast(getString(R.string.matisse_capture_failed));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            deleteCaptureRow();
            toast(getString(R.string.matisse_capture_failed));
        }
    }

    private void deleteCaptureRow() {
        if (mCaptureUri != null) {
            try {
                getContentResolver().delete(mCaptureUri, null, null);
            } catch (RuntimeException ignored) {
                // the row may already be gone
            }
            mCaptureUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || mCaptureUri == null) {
            deleteCaptureRow();
            return;
        }
        ResultItem item = readCaptured(mCaptureUri);
        if (item == null) {
            deleteCaptureRow();
            toast(getString(R.string.matisse_capture_failed));
            return;
        }
        finishWith(Collections.singletonList(item));
    }

    private ResultItem readCaptured(Uri uri) {
        String path = null;
        long id = 0;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{
                    MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
                path = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path == null) {
            return null;
        }
        Point size = PhotoMetadataUtils.getImageSize(getContentResolver(), uri);
        ResultItem item = new ResultItem(id, path, MimeType.JPEG.mMimeTypeName, uri, size.x, size.y);
        item.size = new File(path).length();
        return item;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The camera cell (item null) when capture is on, then the media, newest first. */
    private final class GridAdapter extends BaseAdapter {

        private int offset() {
            return mSpec.capture ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mItems.size() + offset();
        }

        @Override
        public ResultItem getItem(int position) {
            int index = position - offset();
            return index < 0 ? null : mItems.get(index);
        }

        @Override
        public long getItemId(int position) {
            ResultItem item = getItem(position);
            return item == null ? -1 : item.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.matisse_grid_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
            }
            ImageView thumb = (ImageView) view.findViewById(R.id.matisse_thumb);
            TextView label = (TextView) view.findViewById(R.id.matisse_capture_label);
            TextView badge = (TextView) view.findViewById(R.id.matisse_badge);
            TextView check = (TextView) view.findViewById(R.id.matisse_check);
            ResultItem item = getItem(position);
            if (item == null) {
                thumb.setTag(null);
                thumb.setImageDrawable(null);
                thumb.setBackgroundColor(ContextCompat.getColor(MatisseActivity.this,
                        mSpec.nightMode ? R.color.matisse_bar_night : R.color.matisse_bar));
                label.setVisibility(View.VISIBLE);
                badge.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                return view;
            }
            label.setVisibility(View.GONE);
            thumb.setBackgroundColor(ContextCompat.getColor(MatisseActivity.this,
                    R.color.matisse_placeholder));
            bindThumbnail(thumb, item);
            if (item.isVideo()) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(formatDuration(item.duration));
            } else if (item.isGif()) {
                badge.setVisibility(View.VISIBLE);
                badge.setText("GIF");
            } else {
                badge.setVisibility(View.GONE);
            }
            check.setVisibility(View.VISIBLE);
            int index = indexOfSelected(item);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(Math.max(1, mCellSize / 60), Color.WHITE);
            if (index >= 0) {
                circle.setColor(ContextCompat.getColor(MatisseActivity.this, R.color.matisse_accent));
                check.setText(mSpec.countable ? String.valueOf(index + 1) : "\u2713");
            } else {
                circle.setColor(0x40000000);
                check.setText("");
            }
            check.setBackground(circle);
            return view;
        }

        /** Shows a cached thumbnail or decodes one on the worker thread. */
        private void bindThumbnail(final ImageView thumb, final ResultItem item) {
            final String key = item.path;
            thumb.setTag(key);
            Bitmap cached = mThumbnails.get(key);
            thumb.setImageBitmap(cached);
            if (cached != null || mDecoder.isShutdown()) {
                return;
            }
            final int size = Math.max(1, (int) (mCellSize * mSpec.thumbnailScale));
            mDecoder.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap decoded;
                    try {
                        decoded = item.isVideo()
                                ? ThumbnailUtils.createVideoThumbnail(item.path,
                                        MediaStore.Images.Thumbnails.MINI_KIND)
                                : PhotoMetadataUtils.decodeSampled(getContentResolver(),
                                        Uri.fromFile(new File(item.path)), size, size);
                    } catch (RuntimeException e) {
                        decoded = null;
                    }
                    final Bitmap bitmap = decoded;
                    if (bitmap == null) {
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mThumbnails.put(key, bitmap);
                            if (key.equals(thumb.getTag())) {
                                thumb.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }
}
