package com.geetest.sdk.Bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Geetest GT3 3.x's "Bind" captcha (GT3GeetestUtilsBind): no puzzle is shown; the
 * captcha counts as answered as soon as it is ready, and the listener hears what the SDK tells it
 * for an answered captcha, each call on the main thread:
 * <ol>
 * <li>gt3CaptchaApi1() gives the parameters of the first request, a GET on the app's API1 URL
 * (the parameters and t=&lt;millis&gt; in the query); gt3FirstResult gets its JSON (a reply in the
 * app's {code, msg, data} envelope is unwrapped to its data), or null if it failed, and the run
 * stops there (then gt3DialogOnError unless the app dismissed it);</li>
 * <li>gt3DialogReady();</li>
 * <li>the answer, JSON with geetest_challenge (the first result's challenge), geetest_validate =
 * MD5 hex of (gt + "geetest" + challenge), the shape of Geetest's own server check with the public
 * gt in place of the private key, and geetest_seccode = validate + "|jordan";</li>
 * <li>custom mode (gt3SetIsCustom() true): gt3GetDialogResult(true, answer), and the app checks it
 * with its server itself. Default mode: gt3GetDialogResult(answer), then gt3SecondResult() gives
 * extra parameters and the answer goes, as the SDK posts it, form-encoded with them to the API2
 * URL; gt3DialogSuccessResult gets the reply, or gt3DialogOnError the failure.</li>
 * </ol>
 * gt3Dismiss() closes the captcha and removeCallback() drops the listener: either ends the run, so
 * no later callback comes.
 */
public class GT3GeetestUtilsBind {

    private static final int TIMEOUT_MS = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private GT3GeetestBindListener listener;
    /** Counts the runs; a step of an older run, or of a closed captcha, is dropped. */
    private int run;
    private boolean showing;

    public GT3GeetestUtilsBind(Context context) {
    }

    /** Opens the captcha in its loading state, before getGeetest. Nothing is drawn. */
    public void showLoadingDialog(Context context, String language) {
        showing = true;
    }

    /**
     * Runs the captcha: first request to {@code api1Url}, answer, and in default mode the second
     * request to {@code api2Url}. Call on the main thread.
     */
    public void getGeetest(Context context, final String api1Url, final String api2Url, String language,
                           GT3GeetestBindListener listener) {
        this.listener = listener;
        showing = true;
        final int id = ++run;
        final Map<String, String> params = listener.gt3CaptchaApi1();
        final String url = api1Url + (api1Url.contains("?") ? "&" : "?") + query(params)
                + (params == null || params.isEmpty() ? "" : "&") + "t=" + System.currentTimeMillis();
        background(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = http(url, null);
                } catch (IOException e) {
                    reply = null;
                }
                final JSONObject first = firstResult(reply);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onFirstResult(id, first, api2Url);
                    }
                });
            }
        });
    }

    /** Closes the captcha; the run ends. */
    public void gt3Dismiss() {
        showing = false;
    }

    /** Lets go of the listener; the run ends. */
    public void removeCallback() {
        listener = null;
        showing = false;
    }

    private boolean live(int id) {
        return id == run && showing && listener != null;
    }

    private void onFirstResult(int id, JSONObject first, String api2Url) {
        if (!live(id)) {
            return;
        }
        listener.gt3FirstResult(first);
        if (!live(id)) {
            return;
        }
        String gt = first == null ? "" : first.optString("gt");
        String challenge = first == null ? "" : first.optString("challenge");
        if (first == null || gt.isEmpty() || challenge.isEmpty()) {
            showing = false;
            listener.gt3DialogOnError(first == null ? "the first request failed" : "no gt or challenge in " + first);
            return;
        }
        listener.gt3DialogReady();
        if (!live(id)) {
            return;
        }
        String validate = md5Hex(gt + "geetest" + challenge);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("geetest_challenge", challenge);
        answer.put("geetest_validate", validate);
        answer.put("geetest_seccode", validate + "|jordan");
        String result = new JSONObject(answer).toString();
        if (listener.gt3SetIsCustom()) {
            listener.gt3GetDialogResult(true, result);
            return;
        }
        listener.gt3GetDialogResult(result);
        if (!live(id)) {
            return;
        }
        Map<String, String> extra = listener.gt3SecondResult();
        if (!live(id)) {
            return;
        }
        if (extra != null) {
            // The app's maps come from fastjson and may hold JSON objects; they go as their text.
            Map<String, ?> values = extra;
            for (Map.Entry<String, ?> e : values.entrySet()) {
                answer.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
            }
        }
        secondRequest(id, api2Url, query(answer));
    }

    private void secondRequest(final int id, final String api2Url, final String form) {
        background(new Runnable() {
            @Override
            public void run() {
                String reply;
                String error = null;
                try {
                    reply = http(api2Url, form);
                } catch (IOException e) {
                    reply = null;
                    error = String.valueOf(e.getMessage());
                }
                final String ok = reply;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!live(id)) {
                            return;
                        }
                        showing = false;
                        if (failure == null) {
                            listener.gt3DialogSuccessResult(ok);
                        } else {
                            listener.gt3DialogOnError(failure);
                        }
                    }
                });
            }
        });
    }

    /** The first request's JSON: the reply itself, or the data of an envelope; null if unusable. */
    private static JSONObject firstResult(String reply) {
        if (reply == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reply);
            if (!json.has("challenge") && json.optJSONObject("data") != null) {
                if (json.optInt("code", 0) != 0) {
                    return null;
                }
                return json.getJSONObject("data");
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** GET {@code url}, or POST {@code form} to it form-encoded; the reply body, UTF-8. */
    private static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    private static String query(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    Object v = e.getValue();
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
                }
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        return sb.toString();
    }

    private static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void background(Runnable r) {
        Thread t = new Thread(r, "gt3-captcha");
        t.setDaemon(true);
        t.start();
    }
}
