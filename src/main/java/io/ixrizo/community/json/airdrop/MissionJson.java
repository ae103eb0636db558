/*
 * Fastjson binding for one mission entry, combining display texts, money and coin amounts, int
 * counters, time values and two ConditionJson lists.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MissionJson {
	@JSONField(name = "mission_id")
	public String mission_id;

	@JSONField(name = "status")
	public int status;

	@JSONField(name = "intro")
	public String intro;

	@JSONField(name = "outside_intro")
	public String outside_intro;

	@JSONField(name = "title")
	public String title;

	@JSONField(name = "list_desc")
	public String list_desc;

	@JSONField(name = "detail_desc")
	public String detail_desc;

	@JSONField(name = "cname")
	public String cname;

	@JSONField(name = "finish_btn_text")
	public String finish_btn_text;

	/**
	 * Cent amounts are floats, while the matching per_cnum and total_cnum coin counts below are
	 * strings.
	 */
	@JSONField(name = "per_cny_cent")
	public float per_cny_cent;

	@JSONField(name = "total_cny_cent")
	public float total_cny_cent;

	@JSONField(name = "per_cnum")
	public String per_cnum;

	@JSONField(name = "total_cnum")
	public String total_cnum;

	/**
	 * Plain int counters; nothing in this class checks them against each other.
	 */
	@JSONField(name = "total_pnum")
	public int total_pnum;

	@JSONField(name = "used_pnum")
	public int used_pnum;

	/**
	 * The only long field, so it can hold values past the int limit of 2147483647 that the secs_
	 * fields are capped at.
	 */
	@JSONField(name = "start_ts")
	public long start_ts;

	@JSONField(name = "secs_to_start")
	public int secs_to_start;

	@JSONField(name = "secs_to_next")
	public int secs_to_next;

	@JSONField(name = "crt_total_pnum")
	public int crt_total_pnum;

	@JSONField(name = "crt_available_pnum")
	public int crt_available_pnum;

	@JSONField(name = "crt_used_pnum")
	public int crt_used_pnum;

	@JSONField(name = "mining_remain_times")
	public int mining_remain_times;

	@JSONField(name = "mining_life_days")
	public int mining_life_days;

	@JSONField(name = "secs_to_mining_timeout")
	public int secs_to_mining_timeout;

	@JSONField(name = "show_detail")
	public boolean show_detail;

	@JSONField(name = "participated")
	public boolean participated;

	@JSONField(name = "img")
	public String img;

	/**
	 * Parsed from the conditions key; a reply without that key leaves it at the Java default of
	 * null, as with outside_conditions.
	 */
	@JSONField(name = "conditions")
	public List<ConditionJson> conditions;

	@JSONField(name = "outside_conditions")
	public List<ConditionJson> outside_conditions;
}
