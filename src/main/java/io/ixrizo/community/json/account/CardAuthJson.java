/*
 * Fastjson binding for an ID-card check reply: integer status, message text, and the card's name
 * and number.
 */
package io.ixrizo.community.json.account;

import com.alibaba.fastjson.annotation.JSONField;

public class CardAuthJson {
	@JSONField(name = "status")
	public int status;

	@JSONField(name = "text")
	public String text;

	@JSONField(name = "id_card_name")
	public String id_card_name;

	@JSONField(name = "id_card_no")
	public String id_card_no;
}
