package io.ixrizo.community.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The web pages of the stand-in server: a post as a small HTML page (a phone article's items in
 * order, or a post's title, text and images), for the article card's URL and the share URL; and
 * the invite page (config invite_url) with the member's invite code.
 */
final class Html {

    private Html() {
    }

    /** The page of a live post, or null. */
    static String post(Store store, Views views, String pid) {
        Store.Post p = store.post(pid);
        if (p == null) {
            return null;
        }
        Store.User author = store.users.get(p.uid);
        StringBuilder sb = head(Views.summary(p));
        if (p.title != null) {
            sb.append("<h1>").append(esc(p.title)).append("</h1>");
        }
        if (author != null) {
            sb.append("<p class=\"author\">").append(esc(author.nick)).append("</p>");
        }
        if (p.articleItems != null) {
            for (Object o : p.articleItems) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("type") == 2 && item.getString("url") != null) {
                    String src = views.fileUrl(item.getString("url"));
                    sb.append("<p><img style=\"max-width:100%\" src=\"").append(esc(src)).append("\"></p>");
                } else if (item.getString("text") != null) {
                    sb.append("<p>").append(esc(Store.plain(item.getString("text")))).append("</p>");
                }
            }
        } else {
            if (p.text != null && !p.text.isEmpty()) {
                sb.append("<p>").append(esc(Store.plain(p.text))).append("</p>");
            }
            if (p.cardUrl != null) {
                sb.append("<p><a href=\"").append(esc(p.cardUrl)).append("\">").append(esc(Views.nz(p.cardTitle)))
                        .append("</a></p>");
            }
            for (Object o : p.imgs) {
                sb.append("<p><img style=\"max-width:100%\" src=\"")
                        .append(esc(views.fileUrl(((JSONObject) o).getString("url")))).append("\"></p>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    /**
     * The invite page of the member whose session the app's header (JSON text, the query's
     * "header" as the app appends it) carries; null without a member's session.
     */
    static String invite(Store store, String header) {
        JSONObject h = JSON.parseObject(header);
        Store.User u = h == null ? null : store.sessionUser(h.getString("session"));
        if (u == null || u.isGuest()) {
            return null;
        }
        return head("邀请好友").append("<h1>邀请好友</h1><p>").append(esc(u.nick)).append(" 的邀请码</p><p class=\"code\">")
                .append(esc(u.inviteCode)).append("</p></body></html>").toString();
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(title)).append("</title></head><body>");
    }

    static String esc(String s) {
        return Views.nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "<br>");
    }
}
