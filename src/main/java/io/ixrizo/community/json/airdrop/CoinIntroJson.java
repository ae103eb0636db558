/*
 * Fastjson binding for one coin entry, used both in CoinIntroDataJson's list and as its
 * pvt_wallet.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

public class CoinIntroJson {
	@JSONField(name = "wid")
	public String wid;

	@JSONField(name = "cname")
	public String cname;

	@JSONField(name = "intro")
	public String intro;

	@JSONField(name = "img")
	public String img;

	/**
	 * A float here, while coin_num is kept as a string.
	 */
	@JSONField(name = "price_cny_cent")
	public float price_cny_cent;

	@JSONField(name = "coin_num")
	public String coin_num;

	@JSONField(name = "has_badge")
	public boolean has_badge;

	@JSONField(name = "is_pvt")
	public boolean is_pvt;
}
