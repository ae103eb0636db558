/*
 * Renders the header row of a post's comment list, which holds the sort controls: a hot/newest
 * toggle, plus either an only-host/all filter or, for flash posts, a flash filter. The current
 * choice of each control is kept only as the text its TextView shows. Each click handler compares
 * that text with string resources to work out the current mode before it opens its popup. Each
 * selection updates the label and posts a CommentSortEvent or FlashSortEvent on the default
 * EventBus, so subscribers there can reload the comments; the holder itself keeps no other sort
 * state.
 */
package io.ixrizo.community.ui.post.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.event.CommentSortEvent;
import io.ixrizo.community.event.FlashSortEvent;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.widget.FlashSortPopupWindow;
import io.ixrizo.community.widget.HostAndAllSortWindow;
import io.ixrizo.community.widget.HotNewSortWindow;

import org.greenrobot.eventbus.EventBus;

public class CommentTipHolder extends BaseViewHolder<CommentJson> {

    @BindView(R.id.tv_sort)
    TextView tv_sort;
    @BindView(R.id.tv_flash_sort)
    TextView tv_flash_sort;
    @BindView(R.id.tv_host_sort)
    TextView tv_host_sort;
    @BindView(R.id.view_line)
    View view_line;

    /**
     * These initializers run after the superclass constructor returns, so they rely on it having
     * set itemView; one popup of each kind is kept per holder and reused across binds.
     */
    FlashSortPopupWindow popupWindow = new FlashSortPopupWindow(itemView.getContext());
    HotNewSortWindow hotNewPopupwindow = new HotNewSortWindow(itemView.getContext());
    HostAndAllSortWindow hostAllPopupwindow = new HostAndAllSortWindow(itemView.getContext());

    public CommentTipHolder(View itemView) {
        super(itemView);
    }

    public CommentTipHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void bind(CommentJson item, int position) {
        // The color and icon of the hot/new label are reset on every bind, but its text is not, so
        // the last chosen order survives a rebind of this holder.
        tv_sort.setTextColor(itemView.getResources().getColor(R.color.CC_1));
        tv_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_comment_sort, 0, 0, 0);
        final String hot = itemView.getContext().getString(R.string.comment_by_hot);
        final String newest = itemView.getContext().getString(R.string.comment_by_new);
        final String onlySeeHost = itemView.getContext().getString(R.string.comment_only_see_host);
        final String all = itemView.getContext().getString(R.string.comment_all);
        tv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label text other than the newest string, whatever the label starts as, maps
                // to hot.
                String type = "";
                if (TextUtils.equals(newest, tv_sort.getText().toString())) {
                    type = "new";
                } else {
                    type = "hot";
                }
                // The window is rebuilt only if the field has been set to null; otherwise the one
                // made at construction is reused.
                if(hotNewPopupwindow == null) {
                    hotNewPopupwindow = new HotNewSortWindow(itemView.getContext());
                }
                hotNewPopupwindow.show(tv_sort, type, new HotNewSortWindow.OnHotNewSortSelectCallback() {
                    @Override
                    public void onSelect(String name) {
                        // The host filter state is read back from the other label: it is on only
                        // when that label reads exactly the only-host string.
                        boolean hostAllType = false;
                        if (TextUtils.equals(onlySeeHost, tv_host_sort.getText().toString())) {
                            hostAllType = true;
                        } else {
                            hostAllType = false;
                        }
                        // Order code 0 means newest and 1 means hot; for example, picking the
                        // newest entry while the host label shows only-host posts
                        // CommentSortEvent(0, true).
                        if (TextUtils.equals(name, newest)) {
                            EventBus.getDefault().post(new CommentSortEvent(0, hostAllType));
                            tv_sort.setText(name);
                        } else {
                            EventBus.getDefault().post(new CommentSortEvent(1, hostAllType));
                            tv_sort.setText(name);
                        }

                    }
                });
            }
        });
        tv_host_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = "";
                if(TextUtils.equals(all, tv_host_sort.getText().toString())) {
                    type = "all";
                } else {
                    type = "host";
                }
                if(hostAllPopupwindow == null) {
                    hostAllPopupwindow = new HostAndAllSortWindow(itemView.getContext());
                }
                hostAllPopupwindow.show(tv_host_sort, type, new HostAndAllSortWindow.OnHostAllSortSelectCallback() {
                    @Override
                    public void onSelect(String name) {
                        // The current order is read back from the hot/new label so that a filter
                        // change keeps it: 0 when that label shows the newest string, otherwise 1.
                        int type = 1;
                        if(TextUtils.equals(newest, tv_sort.getText().toString())) {
                            type = 0;
                        } else {
                            type = 1;
                        }
                        // Choosing all turns the host filter off and restores the neutral color
                        // and icon; any other name turns it on, gives the label a different color
                        // and shows the host icon.
                        if (TextUtils.equals(name, all)) {
                            EventBus.getDefault().post(new CommentSortEvent(type, false));
                            tv_host_sort.setText(name);
                            tv_host_sort.setTextColor(itemView.getResources().getColor(R.color.CC_1));
                            tv_host_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_flash_sort, 0, 0, 0);
                        } else {
                            EventBus.getDefault().post(new CommentSortEvent(type, true));
                            tv_host_sort.setText(name);
                            tv_host_sort.setTextColor(itemView.getResources().getColor(R.color.CR));
                            tv_host_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_only_see_host, 0, 0, 0);
                        }
                    }
                });
            }
        });

        // post type 4 is a flash post, which gets the flash sort instead of the host sort
        if (item.postJson != null && item.postJson.type == 4) {
            tv_flash_sort.setVisibility(View.VISIBLE);
            tv_host_sort.setVisibility(View.GONE);
        } else {
            tv_flash_sort.setVisibility(View.GONE);
            tv_host_sort.setVisibility(View.VISIBLE);
        }
        // Visibility and listeners are set on every bind, so a recycled holder switches between
        // the flash and host controls to suit each post.
        tv_flash_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show(tv_flash_sort, new FlashSortPopupWindow.OnFlashSortSelectCallback() {
                    @Override
                    public void onSelect(int action) {
                        // Actions 1, 2 and 3 each set a fixed label; any other action leaves the
                        // label as it was but still posts the event below.
                        switch (action) {
                            case 3:
                                tv_flash_sort.setText("仅看利空");
                                break;
                            case 2:
                                tv_flash_sort.setText("仅看利好");
                                break;
                            case 1:
                                tv_flash_sort.setText("显示全部");
                                break;
                        }
                        EventBus.getDefault().post(new FlashSortEvent(action));
                    }
                });
            }
        });
    }
}
