/*
 * Builds and binds one banner page for the MZ banner widget. createView inflates the item layout
 * and caches its image view in a field, and onBind loads the banner image into that view and wires
 * a click that reports the banner and opens its scheme URL. Because onBind uses the cached field,
 * createView must run first on the same holder.
 */
package io.ixrizo.community.ui.guide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.melsania.image.loader.FrescoLoader;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ad.BannerJson;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.mzbanner.holder.MZViewHolder;

public class BannerViewHolder implements MZViewHolder<BannerJson> {
    private WebImageView wiv_cover;

    @Override
    public View createView(Context context) {
        // 返回页面布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
        wiv_cover = (WebImageView) view.findViewById(R.id.wiv_cover);
        return view;
    }

    /**
     * The image is resized to 80% of the screen width by 40% of that, e.g. a 1080 px screen gives
     * 864 x 345 (345.6 truncated by the int cast).
     */
    @Override
    public void onBind(Context context, int position, BannerJson data) {
        // 数据绑定
        FrescoLoader.with().url(data.img_url)
                .resize((int) (UIUtils.getScreenWidth() * 0.8), (int) (UIUtils.getScreenWidth() * 0.8 * 0.4))
                .cornersRadius(UIUtils.dpToPx(4.0F)).into(wiv_cover);
        wiv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner without scheme_url is inert: no report and no navigation.
                if (!TextUtils.isEmpty(data.scheme_url)) {
                    String bid;
                    // The report id falls back to the scheme URL when bid is empty.
                    if (TextUtils.isEmpty(data.bid)) {
                        bid = data.scheme_url;
                    } else {
                        bid = data.bid;
                    }
                    ReportManager.getInstance().clickBanner(bid);
                    Uri uri = Uri.parse(data.scheme_url);
                    OpenActivityUtils.handleUri(context, uri, false);
                }
            }
        });
    }
}
