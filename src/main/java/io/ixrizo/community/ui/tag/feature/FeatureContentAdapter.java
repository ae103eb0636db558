/*
 * Lists feature entries in a HeaderAdapter with a single view type. Each row is a
 * FeatureContentHolder inflated from the feature content layout and bound to the entry at its
 * position.
 */
package io.ixrizo.community.ui.tag.feature;

import android.content.Context;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tag.feature.FeatureJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;

public class FeatureContentAdapter extends HeaderAdapter<FeatureJson> {

	public FeatureContentAdapter(Context context) {
		super(context);
	}

	@Override
	public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
		holder.bind(mDataList.get(position), position);
	}

	@Override
	public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
		return new FeatureContentHolder(parent, R.layout.item_feature_content);
	}

	@Override
	public int getViewType(int position) {
		// Every row returns type 0, so all rows share one holder class and layout.
		return 0;
	}
}
