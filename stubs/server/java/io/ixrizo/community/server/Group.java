package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Base of the stand-in server's handler groups: each group registers its paths in its constructor
 * with {@link #on} (needs a live session, guest or signed in) or {@link #open} (answers without
 * one); an endpoint returns the reply's "data" or throws {@link ApiError}.
 */
abstract class Group {

    interface Endpoint {
        Object handle(Call c);
    }

    final StandInServer server;
    final Store store;
    final Views views;
    final Map<String, Endpoint> routes = new LinkedHashMap<>();
    final Map<String, Boolean> needsSession = new LinkedHashMap<>();

    Group(StandInServer server) {
        this.server = server;
        this.store = server.store();
        this.views = server.views();
    }

    void on(String path, Endpoint e) {
        routes.put(path, e);
        needsSession.put(path, true);
    }

    void open(String path, Endpoint e) {
        routes.put(path, e);
        needsSession.put(path, false);
    }

    /** A JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static <T> JSONArray map(Collection<T> items, Function<T, Object> f) {
        JSONArray a = new JSONArray();
        for (T t : items) {
            a.add(f.apply(t));
        }
        return a;
    }

    /** A page as the app's list replies have it: the list under listKey, cursor and has_more. */
    static <T> JSONObject page(Page<T> page, String listKey, Function<T, Object> f) {
        return obj(listKey, map(page.items, f), "cursor", page.cursor, "has_more", page.hasMore);
    }
}
