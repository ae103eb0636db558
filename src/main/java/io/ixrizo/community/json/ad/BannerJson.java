/*
 * Fastjson binding for one banner entry.
 */
package io.ixrizo.community.json.ad;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class BannerJson {
	@JSONField(name = "bid")
	public String bid;

	@JSONField(name = "img_url")
	public String img_url;

	@JSONField(name = "scheme_url")
	public String scheme_url;

	/**
	 * Equal when img_url and scheme_url match, with null matching null through TextUtils.equals;
	 * bid is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof BannerJson) {
			BannerJson other = (BannerJson) o;
			return TextUtils.equals(img_url, other.img_url) &&
					TextUtils.equals(scheme_url, other.scheme_url);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares, so equal banners share a hash.
		return 31 * (img_url == null ? 0 : img_url.hashCode()) + (scheme_url == null ? 0 : scheme_url.hashCode());
	}
}
