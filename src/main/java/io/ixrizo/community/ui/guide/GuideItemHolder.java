/*
 * Shows one followable tag or user with its picture, name and a toggle label, and reports each
 * toggle to the guide activity. bind picks the fields by isUser and draws the label from isFollow.
 * A tap flips both the label and isFollow on the item object itself, then posts SelectFollowEvent
 * over the default EventBus so the activity updates its id lists.
 */
package io.ixrizo.community.ui.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.GuideFollowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;

public class GuideItemHolder extends BaseViewHolder<GuideFollowJson> {
    @BindView(R.id.wiv)
    WebImageView wiv;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_select)
    TextView tv_select;
    public GuideItemHolder(View itemView) {
        super(itemView);
    }
    public GuideItemHolder(ViewGroup parent, int layoutResId){
        super(parent,layoutResId);
    }
    @Override
    public void bind(GuideFollowJson item, int position) {
        boolean isUser = item.isUser;
        String url;
        String name;
        // Users show avatar and nick; tags show cover and name.
        if(isUser){
            url = item.avatar;
            name = item.nick;
        }else{
            url = item.cover;
            name = item.name;
        }
        tv_name.setText(name);
        wiv.setImageURI(url);

        // isFollow holds the selection (status 30 when loaded, then each tap), shown with
        // followed/joined text.
        if(item.isFollow){
            tv_select.setSelected(true);
            if(item.isUser){
                tv_select.setText(itemView.getResources().getString(R.string.followed_text));
            }else{
                tv_select.setText(itemView.getResources().getString(R.string.tag_joined));
            }

        }else{
            tv_select.setSelected(false);
            if(item.isUser){
                tv_select.setText(itemView.getResources().getString(R.string.follow_text));
            }else{
                tv_select.setText(itemView.getResources().getString(R.string.tag_join));
            }
        }
        // The listener is set again on every bind, so a recycled holder always acts on the item it
        // currently shows.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state, which bind set from isFollow, decides which way the
                // toggle goes.
                if(!tv_select.isSelected()){
                    tv_select.setSelected(true);
                    if(item.isUser){
                        tv_select.setText(itemView.getResources().getString(R.string.followed_text));
                    }else{
                        tv_select.setText(itemView.getResources().getString(R.string.tag_joined));
                    }
                    // isFollow is changed before posting because the activity reads it to choose
                    // between adding and removing the id; it also lets a rebind after scrolling
                    // show the latest choice.
                    item.isFollow = true;
                    EventBus.getDefault().post(new SelectFollowEvent(item));
                }else{
                    tv_select.setSelected(false);
                    if(item.isUser){
                        tv_select.setText(itemView.getResources().getString(R.string.follow_text));
                    }else{
                        tv_select.setText(itemView.getResources().getString(R.string.tag_join));
                    }
                    item.isFollow = false;
                    EventBus.getDefault().post(new SelectFollowEvent(item));

                }
            }
        });
    }
}
