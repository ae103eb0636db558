package io.ixrizo.community.ui.post.detail;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.post.event.DeleteCommentImgEvent;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The strip of images picked for a comment (CommentImgAddView): one thumbnail per picked image
 * with a remove mark. Tapping a thumbnail reports its index to the OnItemClickListener (the
 * screens open the album preview); the mark removes the image from the picked list itself, which
 * is the list the composer reads, and posts DeleteCommentImgEvent so the screen can update its
 * send button.
 */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ImgHolder> {

    private final Context mContext;
    private List<ResultItem> mList = new ArrayList<>();
    private OnItemClickListener mListener;

    public ImgAdapter(Context context) {
        mContext = context;
    }

    /**
     * Shows the given list and keeps it (not a copy), so removals here are seen by its owner. Null
     * shows nothing.
     */
    public void setSelectMedias(List<ResultItem> list) {
        mList = list != null ? list : new ArrayList<ResultItem>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_img, parent, false);
        return new ImgHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImgHolder holder, int position) {
        ResultItem item = mList.get(position);
        Uri uri = item.uri;
        if (uri == null && item.path != null) {
            uri = Uri.fromFile(new File(item.path));
        }
        if (uri != null) {
            // Thumbnails are decoded at the strip's size, not at the photo's full size.
            int size = UIUtils.dpToPx(70);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();
            holder.wiv_img.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(holder.wiv_img.getController())
                    .build());
        } else {
            holder.wiv_img.setImageURI((Uri) null);
        }
        holder.wiv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (mListener != null && index != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(index);
                }
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION || index >= mList.size()) {
                    return;
                }
                mList.remove(index);
                notifyDataSetChanged();
                EventBus.getDefault().post(new DeleteCommentImgEvent());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * One thumbnail with its remove mark.
     */
    static class ImgHolder extends RecyclerView.ViewHolder {
        final WebImageView wiv_img;
        final ImageView iv_delete;

        ImgHolder(View itemView) {
            super(itemView);
            wiv_img = (WebImageView) itemView.findViewById(R.id.wiv_img);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Receives the index of the tapped thumbnail in the picked list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
