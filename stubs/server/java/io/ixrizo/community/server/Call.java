package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One app call as a handler sees it: the path, the JSON body (the call's fields plus the header
 * fields and "session"), and the asking user found from the session.
 */
final class Call {

    static final int PAGE = 20;

    final String path;
    final JSONObject body;
    final Store store;
    final StandInServer server;
    /** The user of the body's session, or null when it has none or an unknown one. */
    final Store.User viewer;

    Call(String path, JSONObject body, Store store, StandInServer server) {
        this.path = path;
        this.body = body;
        this.store = store;
        this.server = server;
        this.viewer = store.sessionUser(body.getString("session"));
    }

    /** The asking user, guest or signed in; -11 without a live session. */
    Store.User user() {
        if (viewer == null) {
            throw new ApiError(ApiError.NO_SESSION, "登录已过期，请重新登录");
        }
        return viewer;
    }

    /** The asking user, who must be signed in (not a guest); -12 for a guest. */
    Store.User member() {
        Store.User u = user();
        if (u.isGuest()) {
            throw new ApiError(ApiError.NEED_LOGIN, "请先登录");
        }
        return u;
    }

    String token() {
        return body.getString("session");
    }

    /** The field as text, trimmed; null when missing or blank. */
    String str(String key) {
        Object v = body.get(key);
        if (v == null) {
            return null;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : s;
    }

    /** The field as text, which must be there (-1 otherwise). */
    String need(String key) {
        String s = str(key);
        if (s == null) {
            throw ApiError.badParams(key);
        }
        return s;
    }

    int num(String key, int def) {
        String s = str(key);
        if (s == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            if ("true".equals(s)) {
                return 1;
            }
            if ("false".equals(s)) {
                return 0;
            }
            throw ApiError.badParams(key);
        }
    }

    long lng(String key, long def) {
        String s = str(key);
        if (s == null) {
            return def;
        }
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ApiError.badParams(key);
        }
    }

    boolean flag(String key) {
        String s = str(key);
        return s != null && ("true".equalsIgnoreCase(s) || "1".equals(s));
    }

    /** The field as a list of texts: a JSON array, or one value; empty when missing. */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        Object v = body.get(key);
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) {
                if (o != null && !o.toString().trim().isEmpty()) {
                    out.add(o.toString().trim());
                }
            }
        } else if (v instanceof String && ((String) v).trim().startsWith("[")) {
            for (Object o : JSONArray.parseArray((String) v)) {
                if (o != null && !o.toString().trim().isEmpty()) {
                    out.add(o.toString().trim());
                }
            }
        } else if (v != null && !v.toString().trim().isEmpty()) {
            out.add(v.toString().trim());
        }
        return out;
    }

    JSONArray array(String key) {
        Object v = body.get(key);
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            return JSONArray.parseArray((String) v);
        }
        return new JSONArray();
    }

    /** The page size: need_max_num when the app gives one, else 20. */
    int size() {
        int n = num("need_max_num", 0);
        return n > 0 ? n : PAGE;
    }

    /** The post types the app asks for (ptypes), or null for all. */
    List<Integer> ptypes() {
        List<String> l = list("ptypes");
        if (l.isEmpty()) {
            return null;
        }
        List<Integer> out = new ArrayList<>();
        for (String s : l) {
            try {
                out.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                throw ApiError.badParams("ptypes");
            }
        }
        return out;
    }
}
