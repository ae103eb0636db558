/*
 * Binds each NotifyJson to either a NotifyHolder (type 0) or the shared MsgMoreHolder (any other
 * type), taking the view type straight from the item. A notice row shows title, time, text and
 * image, hiding the title and image when they are empty. Its tap opens the notice's scheme through
 * OpenActivityUtils. Each bind resets visibility and the click listener, because holders are
 * reused.
 */
package io.ixrizo.community.ui.my;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.my.NotifyJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.widget.WebImageView;

/**
 * System notices: title, time, text and an optional image; a notice with a scheme opens it when
 * tapped. An item of type 1 is the "more" row that MyNotifyActivity appends after the new notices;
 * tapping it posts MsgMoreEvent.
 */
public class MyNotifyAdapter extends HeaderAdapter<NotifyJson> {

    public MyNotifyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // The item's type is the view type unchanged; only 0 is a notice row.
        return mDataList.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NotifyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify, parent, false));
        }
        return new MsgMoreHolder<NotifyJson>(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_more, parent, false));
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mDataList.get(position), position);
    }

    class NotifyHolder extends BaseViewHolder<NotifyJson> {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_text)
        TextView tv_text;
        @BindView(R.id.wiv_cover)
        WebImageView wiv_cover;

        NotifyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final NotifyJson item, int position) {
            tv_title.setText(item.title);
            // An empty title is hidden so the text moves up instead of leaving a blank line.
            tv_title.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
            // ct is in seconds; times 1000L gives milliseconds as a long.
            tv_time.setText(BHTimeUtils.getTimeFormat(item.ct * 1000L));
            tv_text.setText(item.text);
            // The thumbnail is preferred; raw_url is the fallback, and no image object means no
            // picture.
            String image = item.image == null ? null : !TextUtils.isEmpty(item.image.thumb_url) ? item.image.thumb_url : item.image.raw_url;
            if (TextUtils.isEmpty(image)) {
                wiv_cover.setVisibility(View.GONE);
            } else {
                wiv_cover.setVisibility(View.VISIBLE);
                wiv_cover.setImageURI(image);
            }
            if (TextUtils.isEmpty(item.scheme)) {
                // A notice without a scheme clears any listener left from an earlier item and
                // turns off clicks, so the row gives no press feedback.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scheme string is parsed to a Uri at tap time and handed to
                        // OpenActivityUtils with the given context.
                        OpenActivityUtils.handleUri(itemView.getContext(), Uri.parse(item.scheme), false);
                    }
                });
            }
        }
    }
}
