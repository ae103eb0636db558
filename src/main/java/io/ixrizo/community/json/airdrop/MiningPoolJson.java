/*
 * Fastjson binding for one mining pool entry, identified by mining_id alone.
 */
package io.ixrizo.community.json.airdrop;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class MiningPoolJson {
	@JSONField(name = "mining")
	public String mining;

	@JSONField(name = "mining_id")
	public String mining_id;

	@JSONField(name = "cname")
	public String cname;

	@JSONField(name = "secs_to_recv")
	public int secs_to_recv;

	/**
	 * Only mining_id is compared, null matching null, so other differing fields don't break
	 * equality.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o instanceof MiningPoolJson)) {
			MiningPoolJson other = (MiningPoolJson) o;
			return TextUtils.equals(mining_id, other.mining_id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Derived from mining_id alone to stay consistent with equals.
		return mining_id == null ? 0 : mining_id.hashCode();
	}
}
