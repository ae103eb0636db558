/*
 * Shows feature entries as tiles with an image, a title and a "new" badge, and keeps track of
 * title versions in shared preferences. The preference holds a JSON object that maps each
 * description to the version stored when its tile was last tapped. A tile shows the badge only
 * when its title was stored with a different version. A title never stored has no entry, so it
 * shows no badge. Tapping a tile that has a scheme link opens the link, stores the current version
 * and hides the badge.
 */
package io.ixrizo.community.ui.tag.feature;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tag.feature.FeatureJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.widget.AutoResizeTextView;
import io.ixrizo.community.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class FeatureDetailsAdapter extends HeaderAdapter<FeatureJson> {

	public FeatureDetailsAdapter(Context context) {
		super(context);
	}

	@Override
	public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
		holder.bind(mDataList.get(position), position);
	}

	@Override
	public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
		return new FeatureDetailsHolder(parent, R.layout.item_feature_details);
	}

	@Override
	public int getViewType(int position) {
		return 0;
	}


	class FeatureDetailsHolder extends BaseViewHolder<FeatureJson> {

		@BindView(R.id.tv_name)
		AutoResizeTextView tv_name;
		@BindView(R.id.wiv_img)
		WebImageView wiv_img;
		@BindView(R.id.iv_new)
		View iv_new;

		public FeatureDetailsHolder(View itemView) {
			super(itemView);
		}

		public FeatureDetailsHolder(ViewGroup parent, int resId) {
			super(parent, resId);
		}

		@Override
		public void bind(final FeatureJson item, int position) {
			tv_name.setMinTextSize(4);

			wiv_img.setImageURI(item.img_url);
			tv_name.setText(item.description);
			// The description is the version key, so entries with the same description share one
			// record.
			iv_new.setVisibility(showNewIcon(item.description, item.version) ? View.VISIBLE : View.GONE);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(item.scheme_url)) {
						Uri uri = Uri.parse(item.scheme_url);
						OpenActivityUtils.handleUri(itemView.getContext(), uri, false);
						// Saving after opening keeps the badge hidden on later binds until the
						// version changes.
						saveVersion(item.description, item.version);
						iv_new.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	// True only if a version was stored for this key and it differs from the new one.
	private boolean showNewIcon(String key, int newVersion) {
		// Example: with {"A":2} stored, key A with version 3 gives true, version 2 gives false,
		// and key B gives false.
		boolean result = false;
		if (!TextUtils.isEmpty(key)) {
			String versionsString = AppInstances.getCommonPreference().getString("key_feature_detail_version", "");
			if (!TextUtils.isEmpty(versionsString)) {
				// Any parse failure is swallowed, which leaves the result false.
				try {
					Map<String, Integer> mapVersion = JSON.parseObject(versionsString, Map.class);
					if (mapVersion != null && !mapVersion.isEmpty()) {
						// The stored value is unboxed for the comparison with the int version.
						if (mapVersion.containsKey(key) && mapVersion.get(key) != null && mapVersion.get(key) != newVersion) {
							result = true;
						}
					}
				} catch (Exception e) {

				}
			}
		}
		return result;
	}

	private void saveVersion(String key, int newVersion) {
		if (!TextUtils.isEmpty(key)) {
			String versionsString = AppInstances.getCommonPreference().getString("key_feature_detail_version", "");
			Map<String, Integer> mapVersion = null;
			if (!TextUtils.isEmpty(versionsString)) {
				try {
					mapVersion = JSON.parseObject(versionsString, Map.class);
				} catch (Exception e) {

				}
			}
			// A missing or unreadable preference starts a new map, so the next save replaces the
			// unreadable content.
			if (mapVersion == null) {
				mapVersion = new HashMap<>();
			}
			mapVersion.put(key, newVersion);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			AppInstances.getCommonPreference().edit().putString("key_feature_detail_version", JSON.toJSONString(mapVersion)).apply();
		}
	}
}
