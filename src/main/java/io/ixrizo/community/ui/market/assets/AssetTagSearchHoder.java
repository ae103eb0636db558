/*
 * Binds a search-result tag to a row with a cover image and a name, and on tap reports the tag as
 * an AssetSelectTagEvent and then closes the screen. bind stores the item in tagJson because the
 * click handler needs it later.
 */
package io.ixrizo.community.ui.market.assets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.widget.WebImageView;

import org.greenrobot.eventbus.EventBus;

public class AssetTagSearchHoder extends BaseViewHolder<BaseTagJson> {
    @BindView(R.id.wiv_cover)
    WebImageView wiv_cover;
    @BindView(R.id.tv_name)
    TextView tv_name;
    /**
     * Holds the last bound item; it is null until bind runs, so a click before binding would post
     * an event with a null tag.
     */
    private BaseTagJson tagJson;

    public AssetTagSearchHoder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(BaseTagJson item, int position) {
        tagJson = item;
        // With no cover, ttype 3 gets the exchange placeholder, ttype 4 the wallet placeholder and others no image.
        if(TextUtils.isEmpty(item.cover)){
            if(tagJson.ttype==3){
                wiv_cover.setImageResource(R.drawable.ic_exchange_default);
            }else if(tagJson.ttype==4){
                wiv_cover.setImageResource(R.drawable.ic_wallet_default);
            }else{
                wiv_cover.setImageDrawable(null);
            }
        }else{
            wiv_cover.setImageURI(item.cover);
        }
        tv_name.setText(item.name);
    }

    @OnClick(R.id.cl_item)
    public void onClick(View view) {
        EventBus.getDefault().post(new AssetSelectTagEvent(tagJson));
        // The cast requires the row to have been inflated with an Activity context; finishing that
        // activity closes the search right after the event is posted.
        Activity activity = (Activity) view.getContext();
        activity.finish();
    }
}
