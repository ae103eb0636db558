/*
 * Builds JSON request bodies for tag bartender actions and hands each one to the matching
 * BartenderService endpoint, returning its Observable unchanged. Every request carries the tag id
 * tid. Optional text fields are added only when non-empty, so a null or blank value is left out of
 * the body rather than sent.
 */
package io.ixrizo.community.api.bartender;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.bartender.BartenderHistoryJson;

import rx.Observable;

public class BartenderApi {
	private BartenderService bartenderService = HttpEngine.getInstance().create(BartenderService.class);

	public Observable<EmptyJson> doTag(@NonNull String tid, @NonNull String pid) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		json.put("pid", pid);
		return bartenderService.doTag(json);
	}

	/**
	 * action is sent as given, with no range check.
	 */
	public Observable<EmptyJson> doTop(@NonNull String tid, @NonNull String pid, int action) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		json.put("pid", pid);
		json.put("action", action);
		return bartenderService.doTop(json);
	}

	public Observable<EmptyJson> applyTagBartender(@NonNull String tid) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		return bartenderService.applyTagBartender(json);
	}

	public Observable<BartenderHistoryJson> getHistory(@NonNull String tid, String cursor, String type) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		// TextUtils.isEmpty is true for both null and "", so a call with no cursor and no type
		// sends only {"tid": tid}.
		if (!TextUtils.isEmpty(cursor)) {
			json.put("cursor", cursor);
		}
		if (!TextUtils.isEmpty(type)) {
			json.put("type", type);
		}
		return bartenderService.getHistory(json);
	}

	public Observable<EmptyJson> quitJob(@NonNull String tid) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		return bartenderService.quitJob(json);
	}

	public Observable<EmptyJson> updatePostTitle(@NonNull String tid, @NonNull String pid, @NonNull String title) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		json.put("pid", pid);
		json.put("title", title);
		return bartenderService.updatePostTitle(json);
	}

	public Observable<EmptyJson> updateTagInfo(@NonNull String tid, String desc, String cover) {
		JSONObject json = new JSONObject();
		json.put("tid", tid);
		// With both desc and cover empty the body is just {"tid": tid}; passing "" for a field
		// leaves it out of the request instead of sending it blank.
		if (!TextUtils.isEmpty(desc)) {
			json.put("desc", desc);
		}
		if (!TextUtils.isEmpty(cover)) {
			json.put("cover", cover);
		}
		return bartenderService.updateTagInfo(json);
	}



}
