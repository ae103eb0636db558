/*
 * Renders a post's content, a JSON array of blocks, as a vertical stack of child views. setTale
 * parses each block, builds a RichTextEditor.Tale from its "type" and fields, and passes it to an
 * insert method that inflates a layout for text, image or unsupported blocks. Every block is kept
 * in tales in content order, and image blocks also go into medias. The click listener looks up a
 * tapped view's tag in medias.
 */
package io.ixrizo.community.ui.rich;

import android.content.Context;
import android.graphics.Picture;
import android.support.annotation.MainThread;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;

import java.util.ArrayList;
import java.util.List;

public class RichTextBoard extends LinearLayout {

    /**
     * Holds 13dp in pixels, for example 26 px at a display density of 2.0.
     */
    private int default_margin;

    private TaleDetail detail;

    /**
     * Reacts only to views whose tag is a Tale found in medias, then walks every image block to
     * collect one Picture each.
     */
    private OnClickListener mediaClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof RichTextEditor.Tale) {
                int index = medias.indexOf(tag);
                if (index >= 0) {
                    List<Picture> pics = new ArrayList<>();
                    for (int i = 0; i < medias.size(); i++) {
                        RichTextEditor.Tale tale = medias.get(i);
                        long _id  = tale.id;
                        String _fmt = tale.fmt;
                        // Putting the constant first makes a null fmt count as not a GIF.
                        pics.add(getOriginPicture("gif".equalsIgnoreCase(_fmt), _id));
                    }
                }

            }
        }

        private Picture getOriginPicture(boolean gif, long id) {
            return null;
        }
    };

    /**
     * The two lists index differently: for blocks [txt, img, img], the last image is index 2 in
     * tales but index 1 in medias.
     */
    private List<RichTextEditor.Tale> tales = new ArrayList<>();
    private List<RichTextEditor.Tale> medias = new ArrayList<>();

    public RichTextBoard(Context context) {
        // Every constructor chains to the three-argument one, so orientation and margin are set on
        // all paths.
        this(context, null);
    }

    public RichTextBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        default_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, getResources().getDisplayMetrics());
    }

    private void insertText(RichTextEditor.Tale tale) {
        // With a null root the layout's own layout_ attributes are dropped, so width and height
        // are given explicitly below.
        View board = View.inflate(getContext(), R.layout.board_text, null);
        AppCompatTextView view = board.findViewById(R.id.text);
        // String.valueOf turns a missing txt into the text "null" rather than failing.
        view.setText(String.valueOf(tale.txt));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(board, layoutParams);
    }

    private void insertImage(RichTextEditor.Tale tale) {
        View board = View.inflate(getContext(), R.layout.board_image, null);
    }

    private void insertUnsupport(RichTextEditor.Tale tale) {
        View board = View.inflate(getContext(), R.layout.board_unsupport, null);
        // Without params, a vertical LinearLayout gives the child full width and content height.
        addView(board);
    }

    @MainThread
    public void setTale(TaleDetail taleDetail) {
        // A null detail leaves the current views and lists as they are.
        if (taleDetail != null) {
            this.detail = taleDetail;
            // Clearing views and both lists first makes a repeated call replace the content rather
            // than append to it.
            removeAllViews();
            tales.clear();
            medias.clear();
            String content = taleDetail.content;
            JSONArray _content = JSONArray.parseArray(content);
            for (int i = 0; i < _content.size(); i++) {
                JSONObject object = _content.getJSONObject(i);
                // A missing "type" is null and falls through to the unsupported branch.
                String type = object.getString("type");
                // new tale
                RichTextEditor.Tale tale = new RichTextEditor.Tale();
                if ("txt".equals(type)) {
                    tale.type = "txt";
                    tale.txt = object.getString("txt");
                    insertText(tale);
                } else if ("img".equals(type)) {
                    tale.type = "img";
                    // fastjson's getLongValue and getIntValue give 0 when a key is absent.
                    tale.id = object.getLongValue("id");
                    tale.w = object.getIntValue("w");
                    tale.h = object.getIntValue("h");
                    tale.fmt = object.getString("fmt");
                    insertImage(tale);
                    medias.add(tale);
                } else {
                    tale.type = "unsup";
                    insertUnsupport(tale);
                }
                // Every block, whichever branch it took, is kept here in array order.
                tales.add(tale);
            }

        }
    }

}
