/*
 * Fastjson binding for a user account record, mapping each JSON key to a public field of the same
 * name except one.
 */
package io.ixrizo.community.json.account;

import com.alibaba.fastjson.annotation.JSONField;

public class UserAccountJson {

	@JSONField(name = "uid")
	public String uid;

	@JSONField(name = "name")
	public String name;

	@JSONField(name = "nick")
	public String nick;

	@JSONField(name = "avatar")
	public String avatar;

	@JSONField(name = "bg")
	public String bg;

	@JSONField(name = "ltype")
	public int ltype;

	@JSONField(name = "sign")
	public String sign;

	/**
	 * The JSON key is session, but Java code reads and writes it as token.
	 */
	@JSONField(name = "session")
	public String token;

	@JSONField(name = "read_mining_uid")
	public String read_mining_uid;

	@JSONField(name = "invite_code")
	public String invite_code;

	@JSONField(name = "partner_rec")
	public boolean partner_rec;

	@JSONField(name = "has_withdraw_passwd")
	public boolean has_withdraw_passwd;
}
