/*
 * Fastjson binding pairing a UserAccountJson with two GuideFollowJson lists read from the hot_tags
 * and hot_users keys.
 */
package io.ixrizo.community.json.account;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.GuideFollowJson;

import java.util.List;

public class GuestAccountJson {
	@JSONField(name = "user")
	public UserAccountJson user;

	@JSONField(name = "hot_tags")
	public List<GuideFollowJson> tags;

	@JSONField(name = "hot_users")
	public List<GuideFollowJson> users;
}
