/*
 * Fastjson binding for one condition in a MissionJson's conditions or outside_conditions list: id,
 * integer type, texts, a finish flag and a scheme URL.
 */
package io.ixrizo.community.json.airdrop;

import com.alibaba.fastjson.annotation.JSONField;

public class ConditionJson {
	@JSONField(name = "condition_id")
	public String condition_id;

	@JSONField(name = "condition_type")
	public int condition_type;

	@JSONField(name = "text")
	public String text;

	@JSONField(name = "btn_text")
	public String btn_text;

	@JSONField(name = "btn_finish_text")
	public String btn_finish_text;

	@JSONField(name = "finish")
	public boolean finish;

	@JSONField(name = "warning")
	public String warning;

	@JSONField(name = "scheme_url")
	public String scheme_url;
}
