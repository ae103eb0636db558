/*
 * Fastjson binding holding a MiningPoolJson list and one MiningSponsorJson under the sponsor key.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MiningPoolDataJson {
	@JSONField(name = "list")
	public List<MiningPoolJson> list;

	@JSONField(name = "sponsor")
	public MiningSponsorJson sponsor;
}
