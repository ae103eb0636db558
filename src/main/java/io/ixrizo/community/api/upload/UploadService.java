/*
 * Declares one POST endpoint that returns upload tokens for the given JSON body, as an rx
 * Observable.
 */
package io.ixrizo.community.api.upload;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.json.upload.UploadTokenJson;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface UploadService {
    @POST("/api/backstage/get_qiniu_tokens")
    Observable<UploadTokenJson> uploadTokens(@Body JSONObject json);
}
