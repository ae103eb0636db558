/*
 * Declares backstage, account, recommendation and badge endpoints as POST calls that return
 * Observables of the parsed replies.
 */
package io.ixrizo.community.api.config;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.config.ConfigJson;
import io.ixrizo.community.json.my.BadgeJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Every method except config takes a caller-built JSONObject body; config posts with no body and
 * returns ConfigJson. BaseApi has no wrapper for dataReport, config or pushId.
 */
public interface BaseService {
	/**
	 * 上传需要统计的应用数据
	 */
	@POST("/api/backstage/app_data_report")
	Observable<EmptyJson> dataReport(@Body JSONObject json);



	/**
	 * 配置项拉取
	 * */
	@POST("/api/backstage/get_app_conf")
	Observable<ConfigJson> config();

	/**
	 * 上报push_id
	 * */
	@POST("/api/account/update_push_id")
	Observable<EmptyJson> pushId(@Body JSONObject json);

	/**
	 * 举报某个对象
	 * */
	@POST("/api/backstage/report")
	Observable<EmptyJson> report(@Body JSONObject json);

	/**
	 * 对用户或者标签做不感兴趣的操作
	 * */
	@POST("/api/recommend/update_interest")
	Observable<EmptyJson> updateInterest(@Body JSONObject json);

	/**
	 * 获取小红点信息
	 * */
	@POST("/api/center/get_my_badges")
	Observable<BadgeJson> badge(@Body JSONObject json);

}
