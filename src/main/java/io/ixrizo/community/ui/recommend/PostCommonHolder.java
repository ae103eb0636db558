/*
 * Adds an image grid to the base post row, shown only when the post has images. Tapping an image
 * inside the list's range reports the click and opens the media browser at that index. A position
 * outside that range opens the post detail unless mType is 2. A long press opens the bottom sheet
 * through showBottom(false).
 */
package io.ixrizo.community.ui.recommend;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.post.PostMultiDraweeView;

import java.util.ArrayList;

public class PostCommonHolder extends PostBaseHolder {

    @BindView(R.id.postImages)
    PostMultiDraweeView postImages;

    public PostCommonHolder(View itemView) {
        super(itemView);
    }

    public PostCommonHolder(ViewGroup parent, int layoutResId, int type) {
        super(parent, layoutResId, type);
    }

    @Override
    public void bind(final PostJson item, int position) {
        super.bind(item, position);
        // A null image list and an empty one both hide the grid.
        if (item.imgs != null && !item.imgs.isEmpty()) {
            postImages.setVisibility(View.VISIBLE);
            postImages.setImageUris(item.imgs);
            postImages.setOnItemClickListener(new PostMultiDraweeView.OnItemClickListener() {
                @Override
                public void onPicClick(int position, Rect rect) {
                    // For 3 images, positions 0 to 2 open the browser at that index, and any other
                    // value, such as -1, takes the detail branch.
                    if (position < item.imgs.size() && position >= 0) {
                        ReportManager.getInstance().clickPost("MediaBrowse", item.pid);
                        // The raw cast needs item.imgs to be an ArrayList at runtime; any other
                        // List implementation throws ClassCastException.
                        MediaBrowseActivity.open(itemView.getContext(), (ArrayList) item.imgs, position);
                    }else {
                        if (mType != 2){
                            PostDetailActivity.open(itemView.getContext(), item,false);
                        }
                    }
                }

                @Override
                public void onLongClick() {
                    showBottom(false);
                }
            });
        } else {
            postImages.setVisibility(View.GONE);
        }
    }


}
