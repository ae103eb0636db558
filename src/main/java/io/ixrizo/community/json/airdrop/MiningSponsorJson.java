/*
 * Fastjson binding for the sponsor block of MiningPoolDataJson: icon, text and scheme strings.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

public class MiningSponsorJson {
	@JSONField(name = "icon")
	public String icon;

	@JSONField(name = "text")
	public String text;

	@JSONField(name = "scheme")
	public String scheme;
}
