package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JsBridge's BridgeWebView: a WebView with a message bridge to its page.
 * BridgeWebViewClient injects window.WebViewJavascriptBridge when a page finishes loading; the
 * page's callHandler(name, data, cb) reaches the BridgeHandler registered under that name, whose
 * answer goes to cb. Native callHandler/send go the other way, to handlers the page registered
 * (or its init() handler), and are queued until the bridge is in the page.
 *
 * <p>Messages are JSON objects: {handlerName, data, callbackId} for a call, {responseId,
 * responseData} for an answer. The page posts them to the Java object NATIVE_INTERFACE; native
 * code hands them to WebViewJavascriptBridge._handleMessageFromNative with evaluateJavascript.
 */
public class BridgeWebView extends WebView {

    /** Name of the Java object the injected script posts to. */
    public static final String NATIVE_INTERFACE = "WebViewJavascriptBridgeNative";

    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1,defaultHandler=null;"
            + "function post(m){window." + NATIVE_INTERFACE + ".postMessage(JSON.stringify(m));}"
            + "function send(name,data,cb){"
            + "var m={data:data===undefined?null:data};"
            + "if(name){m.handlerName=name;}"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "post(m);}"
            + "function dispatch(json){"
            + "var m=typeof json==='string'?JSON.parse(json):json;"
            + "if(m.responseId){var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=function(){};"
            + "if(m.callbackId){var cid=m.callbackId;respond=function(d){"
            + "post({responseId:cid,responseData:d===undefined?null:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;"
            + "if(h){h(m.data,respond);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(fn){defaultHandler=fn;},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){send(name,data,cb);},"
            + "send:function(data,cb){send(null,data,cb);},"
            + "_handleMessageFromNative:dispatch};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private List<JSONObject> mQueued = new ArrayList<>();
    private boolean mBridgeReady;
    private long mUniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Turns JavaScript on, adds the bridge's Java object and a BridgeWebViewClient. Subclasses
     * override it to register their handlers after calling super.
     */
    public void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeInterface(), NATIVE_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** The page's callHandler(name, ...) runs this handler; a later one replaces it. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null) {
            if (handler == null) {
                mHandlers.remove(handlerName);
            } else {
                mHandlers.put(handlerName, handler);
            }
        }
    }

    /** Calls the handler the page registered under this name; its answer goes to callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        sendMessage(handlerName, data, callback);
    }

    /** Sends data to the page's init() handler; its answer goes to callback. */
    public void send(String data, CallBackFunction callback) {
        sendMessage(null, data, callback);
    }

    private void sendMessage(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            message.put("data", data == null ? JSONObject.NULL : data);
            if (callback != null) {
                String id = "native_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                mResponseCallbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            return;
        }
        dispatchToPage(message);
    }

    /** Called by BridgeWebViewClient when a new page starts: messages wait for its bridge. */
    void onBridgePageStarted() {
        mBridgeReady = false;
    }

    /** Called by BridgeWebViewClient when a page finished: injects the bridge, flushes the queue. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
        mBridgeReady = true;
        List<JSONObject> queued = mQueued;
        mQueued = new ArrayList<>();
        for (JSONObject message : queued) {
            dispatchToPage(message);
        }
    }

    private void dispatchToPage(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchToPage(message);
                }
            });
            return;
        }
        if (!mBridgeReady) {
            mQueued.add(message);
            return;
        }
        String json = JSONObject.quote(message.toString())
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        evaluateJavascript("window.WebViewJavascriptBridge&&"
                + "WebViewJavascriptBridge._handleMessageFromNative(" + json + ");", null);
    }

    /** Handles one message from the page, on the main thread. */
    void handleMessageFromPage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callback = mResponseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(asText(message.opt("responseData")));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction answer = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data == null ? JSONObject.NULL : data);
                } catch (JSONException e) {
                    return;
                }
                dispatchToPage(response);
            }
        };
        String handlerName = message.optString("handlerName", null);
        BridgeHandler handler = handlerName == null ? null : mHandlers.get(handlerName);
        if (handler != null) {
            handler.handler(asText(message.opt("data")), answer);
        }
    }

    /** Strings as they are, objects and numbers as their JSON text, null as null. */
    private static String asText(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    /** The Java object the page posts to; it runs on WebView's JavaBridge thread. */
    private final class NativeInterface {
        @JavascriptInterface
        public void postMessage(final String json) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(json);
                }
            });
        }
    }
}
