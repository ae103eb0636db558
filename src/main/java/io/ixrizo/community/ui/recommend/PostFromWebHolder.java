/*
 * Renders a post that carries a shared web card. After the base holder binds the common post
 * parts, it fills the title and description from the card with tabs and line breaks stripped, and
 * shows the card images in a PostMultiDraweeView. Tapping an image reports the click and opens the
 * media browser at that index. A tap whose index is out of range opens post detail unless the
 * holder's type is 2, and a long press calls showBottom(false).
 */
package io.ixrizo.community.ui.recommend;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.post.PostMultiDraweeView;

import java.util.ArrayList;

public class PostFromWebHolder extends PostBaseHolder {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_description)
    TextView tv_description;
    @BindView(R.id.postImages)
    PostMultiDraweeView postImages;
    @BindView(R.id.ll_text)
    View ll_text;

    public PostFromWebHolder(View itemView) {
        super(itemView);

    }

    public PostFromWebHolder(ViewGroup parent, int layout, int type) {
        super(parent, layout, type);
    }


    @Override
    public void bind(final PostJson item, int position) {
        super.bind(item, position);
        // Without a card, the title, description and image views keep whatever a previous bind set
        // on this recycled holder, since only this branch touches them.
        if (item.card != null) {

            String title = "";
            // The string is trimmed before the removals, so inner breaks are deleted rather than
            // turned into spaces: "Hi\n there" becomes "Hi there", while "a\nb" becomes "ab".
            if (!TextUtils.isEmpty(item.card.title))
                title = item.card.title.trim().replace("\t", "").replace("\n", "").replace("\r", "");
            String dcp = "";
            if (!TextUtils.isEmpty(item.card.text))
                dcp = item.card.text.trim().replace("\t", "").replace("\n", "").replace("\r", "");
            tv_title.setText(title);
            tv_description.setText(dcp);

            // A null or empty image list hides the grid instead of leaving an empty image area.
            if (item.card.img_infos != null && !item.card.img_infos.isEmpty()) {
                postImages.setVisibility(View.VISIBLE);
                postImages.setImageUris(item.card.img_infos);
                postImages.setOnItemClickListener(new PostMultiDraweeView.OnItemClickListener() {
                    @Override
                    public void onPicClick(int picIndex, Rect itemRect) {
                        // Valid indices are 0 to size-1 of the card list the listener closes over;
                        // any other index falls through to the detail branch.
                        if (picIndex < item.card.img_infos.size() && picIndex >= 0) {
                            ReportManager.getInstance().clickPost("MediaBrowse", item.pid);
                            // The raw ArrayList cast requires img_infos to be an ArrayList
                            // instance at runtime, or this line throws ClassCastException.
                            MediaBrowseActivity
                                    .open(itemView.getContext(),
                                            (ArrayList) item.card.img_infos, picIndex);
                        } else {
                            // mType is the type given to the base holder; when it is 2,
                            // out-of-range taps do nothing.
                            if (mType != 2) {
                                PostDetailActivity.open(
                                        itemView.getContext(), item, false);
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
}
