/*
 * Binds one feature entry to a row: description, author name, a small avatar with its badge type,
 * and a cover image. The cover is loaded at the image view's layout size, with rounded corners and
 * an avatar placeholder. Tapping the avatar opens the member detail page when a uid is present.
 * Tapping the row follows the entry's scheme link when one is set.
 */
package io.ixrizo.community.ui.tag.feature;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsania.image.loader.FrescoLoader;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tag.feature.FeatureJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.member.MemberDetailActivity;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.avatar.SmallAvatarView;

public class FeatureContentHolder extends BaseViewHolder<FeatureJson> {

	@BindView(R.id.tv_desc)
	TextView tv_desc;
	@BindView(R.id.avatarView)
	SmallAvatarView wiv_avatar;
	@BindView(R.id.tv_name)
	AutoResizeTextView tv_name;
	@BindView(R.id.wiv_img)
	ImageView wiv_img;

	public FeatureContentHolder(View itemView) {
		super(itemView);
	}

	public FeatureContentHolder(ViewGroup parent, int resId) {
		super(parent, resId);
	}

	@Override
	public void bind(final FeatureJson item, int position) {
		tv_desc.setText(item.description);

		wiv_avatar.setSmall(true);
		wiv_avatar.setImageURI(item.avatar_url);
		wiv_avatar.setVType(item.vtype);
		wiv_avatar.setVTypeWidthHeight(UIUtils.dpToPx(13), UIUtils.dpToPx(13));
		// The resize takes the layout params' width and height. The layout therefore needs fixed
		// sizes, because match_parent or wrap_content would pass negative values.
		FrescoLoader.with().resize(wiv_img.getLayoutParams().width, wiv_img.getLayoutParams().height).url(item.img_url).cornersRadius(UIUtils.dpToPx(2)).placeholder(itemView.getContext().getResources().getDrawable(R.drawable.ic_placeholder_avatar)).into(wiv_img);
		tv_name.setMinTextSize(6);
		tv_name.setText(item.user_name);

		// Listeners are replaced on every bind, so a recycled row acts on its current item and not
		// on the one it showed before.
		wiv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row whose uid is null or empty ignores avatar taps.
				if (!TextUtils.isEmpty(item.uid)) {
					MemberDetailActivity.open(itemView.getContext(), item.uid);
				}
			}
		});

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows without a scheme link do nothing on tap.
				if (!TextUtils.isEmpty(item.scheme_url)) {
					Uri uri = Uri.parse(item.scheme_url);
					OpenActivityUtils.handleUri(itemView.getContext(), uri, false);
				}
			}
		});
	}
}
