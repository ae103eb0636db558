/*
 * Connects Retrofit to fastjson in both directions. Request bodies are serialized as JSON bytes.
 * Each reply body is read to a string, closed, and passed to `parse`. `parse` unwraps the
 * code/msg/data envelope, turning failures into `IOException` or `ClientErrorException`.
 */
package cn.galbelor.appbase.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.network.exception.ClientErrorException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter on fastjson. Requests go out as a JSON body. Every reply is the envelope
 * {"code": int, "msg": string, "data": ...}: a code other than 0 becomes a ClientErrorException,
 * otherwise "data" is converted into the service method's return type (String keeps the raw text).
 */
public class FastJsonConverterFactory extends Converter.Factory {

    /**
     * Content type sent with every request body.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_DATA = "data";

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    private FastJsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // The converter covers every return type, since `parse` decides by `type` itself.
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    return parse(value.string(), type);
                } finally {
                    // The body is closed even when `parse` throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Any parameter value is serialized by fastjson as it stands.
                return RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(value));
            }
        };
    }

    static Object parse(String text, Type type) throws IOException {
        JSONObject reply;
        try {
            reply = JSON.parseObject(text);
        } catch (RuntimeException e) {
            // The raw text goes into the message to show what the server sent.
            throw new IOException("reply is not json: " + text, e);
        }
        if (reply == null) {
            throw new IOException("empty reply");
        }
        // A missing code reads as 0 with `getIntValue`, so such a reply counts as success.
        int code = reply.getIntValue(KEY_CODE);
        Object data = reply.get(KEY_DATA);
        if (code != 0) {
            // Only an object-valued data is passed on as error detail; if it fails to convert, the
            // detail is null and the exception is still thrown.
            org.json.JSONObject errData = null;
            if (data instanceof JSONObject) {
                try {
                    errData = new org.json.JSONObject(((JSONObject) data).toJSONString());
                } catch (org.json.JSONException ignored) {
                }
            }
            throw new ClientErrorException(code, reply.getString(KEY_MESSAGE), errData);
        }
        if (type == String.class) {
            // Null data gives "", string data is returned as is, and any other value is
            // re-serialized. For example, `{"a":1}` becomes the text `{"a":1}`.
            return data == null ? "" : (data instanceof String ? data : JSON.toJSONString(data));
        }
        // Null data is parsed from "{}", so an object type gets an instance with default fields.
        // String data is parsed as JSON text itself.
        String json = data == null ? "{}" : (data instanceof String ? (String) data : JSON.toJSONString(data));
        return JSON.parseObject(json, type);
    }
}
