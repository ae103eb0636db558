/*
 * Wraps the report, not-interested and badge requests, building each JSON body and returning
 * BaseService's Observable. Both badge methods hit the same endpoint: badgeMe sends only the post
 * types, while badge also sends the two timestamps passed in.
 */
package io.ixrizo.community.api.config;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.my.BadgeJson;

import rx.Observable;

public class BaseApi {
	private BaseService baseService = HttpEngine.getInstance().create(BaseService.class);

	/**
	 * 举报某个对象
	 * @param reportId 举报对象的ID
	 * @param type 举报对象的类型
	 * @param reason 举报原因
	 * */
	public Observable<EmptyJson> report(String reportId, int type, String reason) {
		JSONObject json = new JSONObject();
		json.put("report_type", type);
		json.put("report_id", reportId);
		json.put("reason", reason);
		return baseService.report(json);
	}

	/**
	 * 对用户或者标签做不感兴趣的操作
	 * @param isUser 是否是用户拉黑，如果是需要填写no_rec_uid字段，否则填写no_rec_tid字段
	 * @param id 用户或者标签的ID
	 * */
	public Observable<EmptyJson> updateInterest(boolean isUser, String id) {
		JSONObject json = new JSONObject();
		// Exactly one of no_rec_uid or no_rec_tid is set, so a single call marks either a user or
		// a tag, never both.
		if (isUser) {
			json.put("no_rec_uid", id);
		} else {
			json.put("no_rec_tid", id);
		}
		return baseService.updateInterest(json);
	}

	/**
	 * 获取小红点信息
	 * */
	public Observable<BadgeJson> badge(long last_post_rt, long last_flash_ct) {
		JSONObject json = new JSONObject();
		// ptypes comes from ServerHelper at call time, and both timestamps are sent as given, even
		// when zero.
		json.put("ptypes", ServerHelper.getPostType());
		json.put("last_post_rt", last_post_rt);
		json.put("last_flash_ct", last_flash_ct);
		return baseService.badge(json);
	}

	public Observable<BadgeJson> badgeMe() {
		JSONObject json = new JSONObject();
		json.put("ptypes", ServerHelper.getPostType());
		return baseService.badge(json);
	}

}
