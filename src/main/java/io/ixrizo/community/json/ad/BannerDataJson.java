/*
 * Fastjson wrapper holding the BannerJson entries found under the list key.
 */
package io.ixrizo.community.json.ad;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BannerDataJson {
	@JSONField(name = "list")
	public List<BannerJson> list;
}
