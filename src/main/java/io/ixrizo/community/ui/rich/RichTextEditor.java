package io.ixrizo.community.ui.rich;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.ArticleItemJson;
import io.ixrizo.community.widget.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor of an article body: a vertical run of text fields and pictures. A picture goes in at the
 * cursor of the text field last focused, splitting its text around the picture; there is always a
 * text field before and after each picture, so the writer can type anywhere. getTale() reads the
 * body back as article items: type 1 text (blank fields left out), type 2 picture.
 */
public class RichTextEditor extends LinearLayout {

    /** Article item types, as the post body sends them. */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;

    private EditText lastFocusEdit;

    private final OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                lastFocusEdit = (EditText) v;
            }
        }
    };

    /** Backspace at the very start of a field removes the picture right above it. */
    private final OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                EditText edit = (EditText) v;
                if (edit.getSelectionStart() == 0 && edit.getSelectionEnd() == 0) {
                    int index = indexOfChild(edit);
                    if (index > 0 && !(getChildAt(index - 1) instanceof EditText)) {
                        removeImageBlock(getChildAt(index - 1));
                        return true;
                    }
                }
            }
            return false;
        }
    };

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        lastFocusEdit = addTextBlock("", 0);
        updateHint();
    }

    /**
     * Replaces the body with the given items (a draft); null or empty leaves one empty field.
     */
    public void fillData(List<ArticleItemJson> items) {
        removeAllViews();
        lastFocusEdit = null;
        if (items != null) {
            for (ArticleItemJson item : items) {
                if (item == null) {
                    continue;
                }
                View last = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
                if (item.type == TYPE_IMAGE) {
                    if (!(last instanceof EditText)) {
                        addTextBlock("", getChildCount());
                    }
                    addImageBlock(item, getChildCount());
                } else if (last instanceof EditText) {
                    // Two text items in a row share one field, a line apart.
                    EditText edit = (EditText) last;
                    String text = edit.getText().toString();
                    String more = item.text == null ? "" : item.text;
                    edit.setText(text.isEmpty() ? more : text + "\n" + more);
                } else {
                    addTextBlock(item.text == null ? "" : item.text, getChildCount());
                }
            }
        }
        if (getChildCount() == 0 || !(getChildAt(getChildCount() - 1) instanceof EditText)) {
            addTextBlock("", getChildCount());
        }
        lastFocusEdit = (EditText) getChildAt(getChildCount() - 1);
        updateHint();
    }

    /**
     * The body in order. Picture items are the editor's own objects, so a url set on one after
     * uploading stays with the picture.
     */
    public ArrayList<ArticleItemJson> getTale() {
        ArrayList<ArticleItemJson> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (text.trim().length() > 0) {
                    ArticleItemJson item = new ArticleItemJson();
                    item.type = TYPE_TEXT;
                    item.text = text;
                    list.add(item);
                }
            } else if (child.getTag() instanceof ArticleItemJson) {
                list.add((ArticleItemJson) child.getTag());
            }
        }
        return list;
    }

    /**
     * Puts a picture (type 2) at the cursor of the last focused field: the text before the cursor
     * stays above it, the rest moves to a new field below, which takes the cursor. Any other item
     * is text, typed in at the cursor.
     */
    public void insertTale(ArticleItemJson tale) {
        if (tale == null) {
            return;
        }
        EditText edit = focusedEdit();
        Editable editable = edit.getText();
        int cursor = Math.max(0, Math.min(edit.getSelectionStart(), editable.length()));
        if (tale.type != TYPE_IMAGE) {
            if (!TextUtils.isEmpty(tale.text)) {
                editable.insert(cursor, tale.text);
            }
            return;
        }
        String text = editable.toString();
        int index = indexOfChild(edit);
        edit.setText(text.substring(0, cursor));
        addImageBlock(tale, index + 1);
        EditText next = addTextBlock(text.substring(cursor), index + 2);
        next.requestFocus();
        next.setSelection(0);
        lastFocusEdit = next;
        updateHint();
    }

    private EditText focusedEdit() {
        if (lastFocusEdit != null && lastFocusEdit.getParent() == this) {
            return lastFocusEdit;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof EditText) {
                lastFocusEdit = (EditText) getChildAt(i);
                return lastFocusEdit;
            }
        }
        lastFocusEdit = addTextBlock("", getChildCount());
        return lastFocusEdit;
    }

    private EditText addTextBlock(String text, int index) {
        EditText edit = new AppCompatEditText(getContext());
        edit.setBackgroundColor(Color.TRANSPARENT);
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit.setTextColor(getResources().getColor(R.color.CT_1));
        edit.setHintTextColor(getResources().getColor(R.color.CT_3));
        edit.setLineSpacing(dp(4), 1f);
        edit.setPadding(0, dp(6), 0, dp(6));
        edit.setText(text);
        edit.setOnFocusChangeListener(focusListener);
        edit.setOnKeyListener(keyListener);
        addView(edit, index, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** A picture with a delete button on its corner; the block's tag is the item. */
    private void addImageBlock(ArticleItemJson tale, int index) {
        final FrameLayout block = new FrameLayout(getContext());
        block.setTag(tale);

        WebImageView image = new WebImageView(getContext());
        image.setBackgroundColor(getResources().getColor(R.color.image_placeholder));
        image.setAspectRatio(tale.w > 0 && tale.h > 0 ? tale.w / (float) tale.h : 4f / 3f);
        if (tale.picInfo != null && !TextUtils.isEmpty(tale.picInfo.path)) {
            image.setImageURI(Uri.fromFile(new File(tale.picInfo.path)));
        } else if (!TextUtils.isEmpty(tale.url)) {
            image.setImageURI(Uri.parse(tale.url));
        }
        block.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView delete = new TextView(getContext());
        delete.setText("删除");
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(Color.parseColor("#80000000"));
        delete.setPadding(dp(8), dp(4), dp(8), dp(4));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImageBlock(block);
            }
        });
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        deleteParams.setMargins(0, dp(6), dp(6), 0);
        block.addView(delete, deleteParams);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(8), 0, dp(8));
        addView(block, index, params);
    }

    /**
     * Takes a picture out and joins the text fields on either side of it into one; the cursor goes
     * to where they meet.
     */
    private void removeImageBlock(View block) {
        int index = indexOfChild(block);
        if (index < 0) {
            return;
        }
        removeViewAt(index);
        View before = index > 0 ? getChildAt(index - 1) : null;
        View after = index < getChildCount() ? getChildAt(index) : null;
        if (before instanceof EditText && after instanceof EditText) {
            EditText first = (EditText) before;
            String head = first.getText().toString();
            String tail = ((EditText) after).getText().toString();
            removeView(after);
            if (!head.isEmpty() && !tail.isEmpty()) {
                head = head + "\n";
            }
            first.setText(head + tail);
            first.requestFocus();
            first.setSelection(head.length());
            lastFocusEdit = first;
        } else if (before instanceof EditText) {
            lastFocusEdit = (EditText) before;
        } else if (after instanceof EditText) {
            lastFocusEdit = (EditText) after;
        }
        updateHint();
    }

    /** Only a body that is one field shows the hint. */
    private void updateHint() {
        boolean single = getChildCount() == 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setHint(single ? "请输入正文（选填）" : null);
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * One block of a published article as RichTextBoard reads it: "txt" with its text, "img" with
     * the picture's id, size and format, or "unsup" for any other kind.
     */
    public static class Tale {
        public String type;
        public String txt;
        public long id;
        public int w;
        public int h;
        public String fmt;
    }
}
