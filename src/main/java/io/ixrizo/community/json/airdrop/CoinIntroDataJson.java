/*
 * Fastjson binding holding a CoinIntroJson list, a separate pvt_wallet entry of that type, and a
 * float total_price_cny.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CoinIntroDataJson {
	@JSONField(name = "list")
	public List<CoinIntroJson> list;

	@JSONField(name = "pvt_wallet")
	public CoinIntroJson pvt_wallet;

	@JSONField(name = "total_price_cny")
	public float total_price_cny;
}
