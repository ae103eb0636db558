/*
 * Turns the adapter's items into one flat row list. Each item gets an index letter from
 * indexLetter. The items are sorted by letter and then by the compare mode, and a title row goes
 * in before each letter's first item. Three readers share that mRows list: RowAdapter, which asks
 * the IndexAdapter for title or item views by row kind; IndexBar, which shows one letter per title
 * row; and scrollToLetter, which looks up a letter's title row. A new adapter, a compare mode
 * change or an adapter data change rebuilds everything through buildRows.
 */
package io.ixrizo.community.widget.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.indexablerv.database.DataObserver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Letter-indexed list: the items of an IndexAdapter grouped under title rows by the first letter
 * of their index field (the pinyin initial for Chinese, "#" for anything else), in a RecyclerView,
 * with the letters down the right side; touching a letter scrolls to its group and, with the
 * centre overlay style, shows the letter large in the middle.
 */
public class IndexLayout extends FrameLayout {
    /** Items in a group ordered by their index field. */
    public static final int MODE_FAST = 0;
    /** Same as MODE_FAST (whole field compared). */
    public static final int MODE_ALL_LETTERS = 1;
    /** Items in a group keep their original order. */
    public static final int MODE_NONE = 2;

    /**
     * Group for every field that maps to no letter; letterOrder gives it 26, so it sorts after Z.
     */
    private static final String OTHERS = "#";
    /** First characters (in pinyin collation order) of the Chinese initials A .. Z that exist. */
    private static final String PINYIN_BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Paired index by index with PINYIN_BOUNDS; both hold 23 characters, and I, U and V are
     * absent, so the Chinese path never yields those letters.
     */
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private final RecyclerView mRecyclerView;
    private final IndexBar mIndexBar;
    private TextView mCenterOverlay;
    private IndexAdapter<?> mAdapter;
    private int mCompareMode = MODE_FAST;
    private final RowAdapter mRowAdapter = new RowAdapter();
    /**
     * Rebuilt only by buildRows; title rows have a null entity.
     */
    private final List<Row> mRows = new ArrayList<>();
    /**
     * The one collator used both to place a character among the bounds and to order fields inside
     * a group.
     */
    private final Collator mCollator = Collator.getInstance(Locale.CHINA);

    /**
     * A data change regroups everything, while a listener change only rebinds the existing rows.
     */
    private final DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }

        @Override
        public void onSetListener(int state) {
            mRowAdapter.notifyDataSetChanged();
        }
    };

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mRowAdapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndexBar = new IndexBar(context);
        // The index bar is a 22 dp strip, vertically centred on the right edge, drawn over the
        // list.
        addView(mIndexBar, new LayoutParams(dp(22), LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 22 dp at density 2.0 is 44.5, which truncates to 44.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // scrollToLetter uses the offset scroll only when the manager is a LinearLayoutManager,
        // which this parameter type ensures.
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /** MODE_FAST, MODE_ALL_LETTERS or MODE_NONE. */
    public void setCompareMode(int mode) {
        mCompareMode = mode;
        // Regroups at once, so the new order shows without a data change.
        buildRows();
    }

    public <T extends IndexableEntity> void setAdapter(IndexAdapter<T> adapter) {
        if (mAdapter != null) {
            // Unregistering keeps the old adapter's later changes from rebuilding this layout.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        buildRows();
    }

    /** While a letter is touched it is shown large in the middle of the list. */
    public void setOverlayStyle_Center() {
        if (mCenterOverlay != null) {
            // Calling this more than once adds no second overlay.
            return;
        }
        mCenterOverlay = new TextView(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(dp(8));
        mCenterOverlay.setBackgroundDrawable(background);
        mCenterOverlay.setTextColor(Color.WHITE);
        mCenterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mCenterOverlay.setGravity(Gravity.CENTER);
        mCenterOverlay.setVisibility(GONE);
        // Added after the list and the bar, so it draws above both; it stays GONE until a letter
        // is touched.
        addView(mCenterOverlay, new LayoutParams(dp(70), dp(70), Gravity.CENTER));
    }

    /** The index letter of a field: its initial letter, the pinyin initial of a Chinese initial, or "#". */
    private String indexLetter(String field) {
        if (field == null) {
            return OTHERS;
        }
        String trimmed = field.trim();
        if (trimmed.isEmpty()) {
            return OTHERS;
        }
        char first = trimmed.charAt(0);
        // ASCII fields use their own initial: " bob" trims to 'b' and gives "B", while "3D" gives
        // "#".
        if (first < 128) {
            char upper = Character.toUpperCase(first);
            return upper >= 'A' && upper <= 'Z' ? String.valueOf(upper) : OTHERS;
        }
        // Non-ASCII characters outside the CJK unified block, such as 'é', also go to "#".
        if (Character.UnicodeBlock.of(first) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
            return OTHERS;
        }
        String text = String.valueOf(first);
        // Characters that collate before the first bound belong to no initial.
        if (mCollator.compare(text, String.valueOf(PINYIN_BOUNDS.charAt(0))) < 0) {
            return OTHERS;
        }
        // Scanning from the last bound down, the first bound the character collates at or after is
        // the greatest such bound, and the letter at the same index is its group.
        for (int i = PINYIN_BOUNDS.length() - 1; i >= 0; i--) {
            if (mCollator.compare(text, String.valueOf(PINYIN_BOUNDS.charAt(i))) >= 0) {
                return String.valueOf(PINYIN_LETTERS.charAt(i));
            }
        }
        return OTHERS;
    }

    /** Groups and orders the adapter's items into title and item rows. */
    private void buildRows() {
        // Emptied first, so with no adapter or null items the list and the bar end up empty.
        mRows.clear();
        List<?> items = mAdapter == null ? null : mAdapter.getItems();
        if (items != null) {
            List<Row> entries = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                IndexableEntity entity = (IndexableEntity) items.get(i);
                // Null items are skipped, but i still advances, so originalPosition stays the
                // item's index in the list given to setData.
                if (entity == null) {
                    continue;
                }
                String letter = indexLetter(entity.getFieldIndexBy());
                // The computed letter is written back into the entity.
                entity.setFieldPinyinIndexBy(letter);
                entries.add(new Row(letter, entity, i));
            }
            Collections.sort(entries, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    // Groups come first: "B" against "#" gives 1 - 26 = -25. Within a group,
                    // MODE_NONE keeps the original order; the other two modes compare the whole
                    // field with the collator and fall back to original order on ties.
                    int byLetter = letterOrder(a.letter) - letterOrder(b.letter);
                    if (byLetter != 0 || mCompareMode == MODE_NONE) {
                        return byLetter != 0 ? byLetter : a.originalPosition - b.originalPosition;
                    }
                    String fa = a.entity.getFieldIndexBy() == null ? "" : a.entity.getFieldIndexBy();
                    String fb = b.entity.getFieldIndexBy() == null ? "" : b.entity.getFieldIndexBy();
                    int byField = mCollator.compare(fa, fb);
                    return byField != 0 ? byField : a.originalPosition - b.originalPosition;
                }
            });
            // Sorting makes each letter's rows contiguous, so a title is inserted whenever the
            // letter changes. For "bob", "Ann", "3d" this gives: A title, Ann, B title, bob, #
            // title, 3d.
            String current = null;
            for (Row entry : entries) {
                if (!entry.letter.equals(current)) {
                    current = entry.letter;
                    mRows.add(new Row(current, null, -1));
                }
                mRows.add(entry);
            }
        }
        mRowAdapter.notifyDataSetChanged();
        // The bar reads mRows, so it is refreshed only after the rows are rebuilt.
        mIndexBar.refresh();
    }

    private static int letterOrder(String letter) {
        return OTHERS.equals(letter) ? 26 : letter.charAt(0) - 'A';
    }

    private void scrollToLetter(String letter) {
        // Jumps to the letter's title row; a letter with no group leaves the list where it is.
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.get(i);
            if (row.entity == null && row.letter.equals(letter)) {
                RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) manager).scrollToPositionWithOffset(i, 0);
                } else {
                    mRecyclerView.scrollToPosition(i);
                }
                return;
            }
        }
    }

    /** A title row (entity null) or an item row. */
    private static class Row {
        final String letter;
        final IndexableEntity entity;
        /**
         * The item's index in the adapter's list, or -1 for a title row.
         */
        final int originalPosition;

        Row(String letter, IndexableEntity entity, int originalPosition) {
            this.letter = letter;
            this.entity = entity;
            this.originalPosition = originalPosition;
        }
    }

    /** Rows of the RecyclerView, with their views made by the IndexAdapter. */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 0;
        private static final int TYPE_CONTENT = 1;

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).entity == null ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                // mAdapter is non-null here, because getItemCount reports 0 without an adapter.
                return mAdapter.onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = mAdapter.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is looked up at click time, so a recycled holder reports its current
                    // row; NO_POSITION during a pending layout is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mAdapter != null) {
                        dispatchClick(v, position, mRows.get(position));
                    }
                }
            });
            return holder;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void dispatchClick(View v, int position, Row row) {
            IndexAdapter.OnItemContentClickListener listener = mAdapter.getOnItemContentClickListener();
            if (listener != null) {
                // The listener reads the row's index in the adapter list and its current row,
                // which counts title rows.
                listener.onItemClick(v, row.originalPosition, position, row.entity);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = mRows.get(position);
            if (row.entity == null) {
                mAdapter.onBindTitleViewHolder(holder, row.letter);
            } else {
                ((IndexAdapter) mAdapter).onBindContentViewHolder(holder, row.entity);
            }
        }

        @Override
        public int getItemCount() {
            return mAdapter == null ? 0 : mRows.size();
        }
    }

    /** The letters of the groups down the right side; touching one scrolls to its group. */
    private class IndexBar extends View {
        /**
         * One letter per title row, in the same order as the groups.
         */
        private final List<String> mLetters = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mLetterHeight;

        IndexBar(Context context) {
            super(context);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
            mPaint.setColor(getResources().getColor(R.color.CT_2));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mLetterHeight = dp(17);
        }

        void refresh() {
            mLetters.clear();
            for (Row row : mRows) {
                if (row.entity == null) {
                    mLetters.add(row.letter);
                }
            }
            // The measured height depends on the letter count, so the bar is laid out again, not
            // only redrawn.
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // At density 2.0 each letter takes 34 px, so five letters need 170 px plus padding;
            // resolveSize then limits this to the parent's bound.
            int height = (int) (mLetters.size() * mLetterHeight) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // Centres each letter in its cell; top is negative. With a cell of 34, top -20 and
            // bottom 5, the baseline sits at (34 - 5 + 20) / 2 = 24.5.
            float baselineShift = (mLetterHeight - metrics.bottom - metrics.top) / 2;
            for (int i = 0; i < mLetters.size(); i++) {
                canvas.drawText(mLetters.get(i), getWidth() / 2f, i * mLetterHeight + baselineShift, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no letters the touch is not consumed and goes to the views beneath.
            if (mLetters.isEmpty()) {
                return false;
            }
            // The touched cell: y = 40 with 34 px cells gives index 1. The clamp maps touches
            // above or below the letters to the first or last one.
            int index = (int) (event.getY() / mLetterHeight);
            index = Math.max(0, Math.min(mLetters.size() - 1, index));
            // Down and move scroll and show the letter; up, cancel and any other action hide the
            // overlay. Returning true keeps the move events coming.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    String letter = mLetters.get(index);
                    scrollToLetter(letter);
                    if (mCenterOverlay != null) {
                        mCenterOverlay.setText(letter);
                        mCenterOverlay.setVisibility(VISIBLE);
                    }
                    return true;
                default:
                    if (mCenterOverlay != null) {
                        mCenterOverlay.setVisibility(GONE);
                    }
                    return true;
            }
        }
    }
}
