/*
 * Fastjson binding for one page of missions: a MissionJson list plus has_more and cursor paging
 * fields.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MissionDataJson {
	@JSONField(name = "list")
	public List<MissionJson> list;

	@JSONField(name = "has_more")
	public boolean has_more;

	@JSONField(name = "cursor")
	public String cursor;
}
