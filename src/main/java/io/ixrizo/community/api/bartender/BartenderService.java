/*
 * Maps each bartender action to a POST under /api/partner/bartender/, taking as its body the
 * fastjson JSONObject that BartenderApi builds.
 */
package io.ixrizo.community.api.bartender;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.bartender.BartenderHistoryJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * getHistory is the only call here that resolves to a data type, BartenderHistoryJson; every other
 * call resolves to EmptyJson.
 */
public interface BartenderService {
	@POST("/api/partner/bartender/do_tag")
	Observable<EmptyJson> doTag(@Body JSONObject json);

	@POST("/api/partner/bartender/do_top")
	Observable<EmptyJson> doTop(@Body JSONObject json);

	@POST("/api/partner/bartender/apply_tag_bartender")
	Observable<EmptyJson> applyTagBartender(@Body JSONObject json);

	/**
	 * The body holds tid plus the optional cursor and type that BartenderApi.getHistory adds only
	 * when non-empty.
	 */
	@POST("/api/partner/bartender/get_history")
	Observable<BartenderHistoryJson> getHistory(@Body JSONObject json);

	@POST("/api/partner/bartender/quit_job")
	Observable<EmptyJson> quitJob(@Body JSONObject json);

	@POST("/api/partner/bartender/update_post_title")
	Observable<EmptyJson> updatePostTitle(@Body JSONObject json);

	@POST("/api/partner/bartender/update_tag_info")
	Observable<EmptyJson> updateTagInfo(@Body JSONObject json);

}
