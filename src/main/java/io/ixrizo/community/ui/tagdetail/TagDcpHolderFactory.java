/*
 * Chooses a row's view holder from its viewType, which is a layout resource id.
 * item_tagdetail_dcp_text gets TadDcpTextHolder, and any other value, including
 * item_tagdetail_dcp, gets TadDcpHolder.
 */
package io.ixrizo.community.ui.tagdetail;

import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.ui.base.BaseViewHolder;

public class TagDcpHolderFactory{
	public static BaseViewHolder generateViewHolder(ViewGroup parent, int viewType){
		BaseViewHolder<ShowJson> holder;
		switch (viewType){
			case R.layout.item_tagdetail_dcp_text:
				holder = new TadDcpTextHolder(parent,viewType);
				break;
			case R.layout.item_tagdetail_dcp:
			default:
				holder = new TadDcpHolder(parent,viewType);
				break;
		}
		return holder;
	}
}
