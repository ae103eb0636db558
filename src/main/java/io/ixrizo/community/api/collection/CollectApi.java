/*
 * Adds a post to or removes it from the user's collections, and pages through them with an
 * optional search word, both via CollectService.
 */
package io.ixrizo.community.api.collection;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.my.CollectDataJson;

import rx.Observable;

public class CollectApi {
	private CollectService collectService = HttpEngine.getInstance().create(CollectService.class);

	public Observable<EmptyJson> collect(boolean isCancel, String pid) {
		JSONObject json = new JSONObject();
		JSONArray arrayIds = new JSONArray();
		// The server fields take a list, so the single pid is wrapped: collect(true, "p1") sends
		// {"del_pids":["p1"]}, and collect(false, "p1") sends {"new_pids":["p1"]}.
		arrayIds.add(pid);
		if (isCancel) {
			json.put("del_pids", arrayIds);
		} else {
			json.put("new_pids", arrayIds);
		}
		return collectService.collect(json);
	}

	public Observable<CollectDataJson> collectSearch(String cursor, String word) {
		JSONObject json = new JSONObject();
		// Each key is added only when non-empty, so with no cursor and no word the body is an
		// empty object {}.
		if (!TextUtils.isEmpty(cursor)) {
			json.put("cursor", cursor);
		}
		if (!TextUtils.isEmpty(word)) {
			json.put("word", word);
		}
		return collectService.collectSearch(json);
	}
}
