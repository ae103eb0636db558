/*
 * selectedItems is the one list behind the grid. setSelectMedias, clear and the remove mark change
 * it, then notifyDataSetChanged has PictureAdapter rebuild every cell from it. Only a removal
 * calls the Listener; replacing or clearing the selection does not. getSelectMedias reads the same
 * list into LocalMedia for callers. init should run before setSelectMedias, because maxCount trims
 * the list only when a selection is set.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.LocalMedia;
import io.ixrizo.community.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The composer's grid of picked pictures (3 a row, at most the count given to init). Each cell
 * shows the picture with a remove mark; removing one tells the Listener. A tap on a picture goes
 * to the OnItemClickListener with the picture's index (the screens open the preview there).
 * It takes its full height, so it can sit inside a ScrollView.
 */
public class PublishPostPicturesView extends GridView {
    /**
     * getView sizes each cell's height from getColumnWidth, so with stretched columns the cells
     * come out square.
     */
    private static final int COLUMNS = 3;

    private final List<ResultItem> selectedItems = new ArrayList<>();
    private final PictureAdapter adapter = new PictureAdapter();
    /**
     * This stays 9 until init is called.
     */
    private int maxCount = 9;
    private Listener listener;

    /** Told when the user removes a picture. */
    public interface Listener {
        void onPictureChanged();
    }

    public PublishPostPicturesView(Context context) {
        super(context);
        setup();
    }

    public PublishPostPicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PublishPostPicturesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setNumColumns(COLUMNS);
        int spacing = UIUtils.dpToPx(6);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setSelector(android.R.color.transparent);
        setAdapter(adapter);
    }

    /**
     * An existing selection is not trimmed here; a lower max applies only from the next
     * setSelectMedias.
     */
    public void init(int maxCount, Listener listener) {
        this.maxCount = maxCount;
        this.listener = listener;
    }

    /** The live list of picked pictures, in the order shown. */
    public List<ResultItem> getSelectedItems() {
        // The list itself is returned, not a copy, so edits made through it reach the grid only at
        // the next notifyDataSetChanged.
        return selectedItems;
    }

    /**
     * The picked pictures as LocalMedia (the all-in-one composer's type): items that already are
     * LocalMedia are returned as they are, the others are copied.
     */
    public List<LocalMedia> getSelectMedias() {
        // A new list is built on each call, but items that already are LocalMedia are the grid's
        // own objects, so editing them edits the selection.
        List<LocalMedia> medias = new ArrayList<>();
        for (ResultItem item : selectedItems) {
            if (item instanceof LocalMedia) {
                medias.add((LocalMedia) item);
            } else {
                LocalMedia media = new LocalMedia();
                media.id = item.id;
                // mediaID is the long id cast to int, so an id outside int range wraps around.
                media.mediaID = (int) item.id;
                media.path = item.path;
                media.mimeType = item.mimeType;
                media.uri = item.uri;
                media.width = item.width;
                media.height = item.height;
                media.size = item.size;
                media.duration = item.duration;
                // 1 marks a video and 2 anything else.
                media.type = item.isVideo() ? 1 : 2;
                medias.add(media);
            }
        }
        return medias;
    }

    /** Replaces the pictures with this selection (the picker returns the whole selection). */
    public void setSelectMedias(List<ResultItem> medias) {
        // The list is cleared first, so a null argument leaves the grid empty.
        selectedItems.clear();
        if (medias != null) {
            for (ResultItem item : medias) {
                // Items past maxCount are dropped in order: with a max of 9 and 12 picked, the
                // first 9 stay. A max of 0 or less keeps none.
                if (selectedItems.size() >= maxCount) {
                    break;
                }
                selectedItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clear() {
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Passing a huge AT_MOST height makes GridView measure every row, so the grid reports its full
     * content height. The value is shifted right by 2 because MeasureSpec keeps its mode in the
     * top two bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All rows are laid out, so the grid never scrolls by itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * The bounds check ignores a position that is no longer in the list.
     */
    private void removeAt(int position) {
        if (position >= 0 && position < selectedItems.size()) {
            selectedItems.remove(position);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onPictureChanged();
            }
        }
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an item is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Before the first layout the column width can still be 0, so 100dp stands in for it.
            int size = getColumnWidth() > 0 ? getColumnWidth() : UIUtils.dpToPx(100);
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));

            WebImageView image = new WebImageView(context);
            image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ResultItem item = selectedItems.get(position);
            // A non-empty file path wins over the uri. With neither, the cell shows only the
            // remove mark.
            Uri uri = !TextUtils.isEmpty(item.path) ? Uri.fromFile(new File(item.path)) : item.uri;
            if (uri != null) {
                // ResizeOptions has Fresco decode at about cell size instead of full resolution.
                // Passing the old controller lets the view reuse it.
                image.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController())
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(size, size)).build())
                        .build());
            }
            cell.addView(image);

            ImageView remove = new ImageView(context);
            int markSize = UIUtils.dpToPx(28);
            // The mark is anchored to the cell's top end corner, over the picture.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END);
            remove.setLayoutParams(lp);
            remove.setScaleType(ImageView.ScaleType.CENTER);
            remove.setImageResource(R.drawable.ic_tag_delete);
            remove.setContentDescription("删除");
            remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAt(position);
                }
            });
            cell.addView(remove);
            return cell;
        }
    }
}
