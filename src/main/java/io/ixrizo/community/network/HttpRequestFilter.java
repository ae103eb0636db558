/*
 * Request filter that, for POST requests with a JSON, plain-text or untyped body, reads the body
 * as a JSON object and lets ServerHelper.fillHeaderInfo add the shared fields. The result replaces
 * the body as UTF-8 plain text and gets a Request-Type header. Other methods and body types come
 * back rebuilt but unchanged.
 */
package io.ixrizo.community.network;

import android.text.TextUtils;

import cn.galbelor.appbase.network.RequestFilter;

import io.ixrizo.community.api.ServerHelper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求过滤器
 */

public class HttpRequestFilter implements RequestFilter {

    /**
     * 向POST请求的json请求体中填充公共信息
     */
    @Override
    public Request filterRequest(Request request) {
        Request.Builder builder = request.newBuilder();
        if (request.method().equalsIgnoreCase("post")) {
            RequestBody body = request.body();
            MediaType mediaType = body.contentType();
            // Types are matched by substring, so application/json; charset=utf-8 also qualifies.
            if (mediaType == null ||
                    mediaType.toString().contains("text/plain") ||
                    mediaType.toString().contains("application/json")) {
                Buffer buffer = new Buffer();
                try {
                    body.writeTo(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String json = buffer.readUtf8();
                try {
                    JSONObject jsonObject;
                    // An empty body becomes an empty object, so fillHeaderInfo still adds its
                    // fields.
                    if (TextUtils.isEmpty(json)) {
                        jsonObject = new JSONObject();
                    } else {
                        jsonObject = new JSONObject(json);
                    }
                    ServerHelper.fillHeaderInfo(jsonObject);
                    body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), jsonObject.toString());
                    builder.post(body);
                    builder.addHeader("Request-Type", "text/json");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.build();
    }
}
