package io.ixrizo.community.ui.mediabrowse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ImageJson;
import io.ixrizo.community.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen image and GIF viewer: a pager over the given images opened at one index, with an
 * "n/total" counter. The pages (ImageBrowseFragment, GifBrowseFragment) close it on a tap or a
 * vertical fling; the pager itself is laid over this screen by MediaBrowseController.
 */
public class MediaBrowseActivity extends BaseActivity {

    public static final String INTENT_LIST = "list";
    public static final String INTENT_POSITION = "position";

    private ArrayList<ImageJson> mList;
    private int mPosition;

    /**
     * Opens the viewer at position. The list holds ImageJson items; plain URL strings (as web
     * pages hand them over) are shown as images with that URL. An empty list opens nothing.
     */
    public static void open(Context context, ArrayList<?> list, int position) {
        ArrayList<ImageJson> images = toImages(list);
        if (context == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, MediaBrowseActivity.class);
        intent.putParcelableArrayListExtra(INTENT_LIST, images);
        intent.putExtra(INTENT_POSITION, position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, 0);
        }
    }

    private static ArrayList<ImageJson> toImages(ArrayList<?> list) {
        ArrayList<ImageJson> images = new ArrayList<>();
        if (list == null) {
            return images;
        }
        for (Object item : list) {
            if (item instanceof ImageJson) {
                images.add((ImageJson) item);
            } else if (item instanceof String && !TextUtils.isEmpty((String) item)) {
                ImageJson image = new ImageJson();
                image.raw_url = (String) item;
                image.view_Url = (String) item;
                image.thumb_url = (String) item;
                images.add(image);
            }
        }
        return images;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        mList = getIntent().getParcelableArrayListExtra(INTENT_LIST);
        if (mList == null || mList.isEmpty()) {
            return false;
        }
        // An index outside the list opens the nearest end.
        mPosition = Math.max(0, Math.min(getIntent().getIntExtra(INTENT_POSITION, 0), mList.size() - 1));
        return true;
    }

    /**
     * No layout of its own: MediaBrowseController adds the pager over the window's content.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.list = mList;
        mediaInfo.position = mPosition;
        medidBrowse(mediaInfo);
    }

    /**
     * Horizontal swipes page through the images, so the swipe-back gesture is off here.
     */
    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    /**
     * The viewer is black, so the status bar keeps its default (light) icons whatever the skin.
     */
    @Override
    protected boolean enableStatusBarColor() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }
}
