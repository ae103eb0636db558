/*
 * Fastjson binding for one page of withdrawal history: has_more and cursor for paging plus a
 * WithdrawHistoryJson list.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class WithdrawHistoryDataJson {
	@JSONField(name = "has_more")
	public boolean has_more;

	@JSONField(name = "cursor")
	public String cursor;

	@JSONField(name = "list")
	public List<WithdrawHistoryJson> list;
}
