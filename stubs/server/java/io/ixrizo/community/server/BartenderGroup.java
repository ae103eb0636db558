package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/partner/bartender/*: a tag's bartenders (admins). A signed-in member who joined the tag and
 * posted in it applies and becomes one (seed "bartender": max per tag, posts needed); a bartender
 * pins and unpins posts of the tag, removes posts from it, retitles them, edits the tag's
 * description and cover, reads the history of these actions and can quit.
 */
final class BartenderGroup extends Group {

    private static final int MAX_TOP = 5;

    BartenderGroup(StandInServer server) {
        super(server);
        on("/api/partner/bartender/apply_tag_bartender", c -> {
            Store.User me = c.member();
            Store.Tag t = TagGroup.tag(store, c.need("tid"));
            List<String> problems = store.bartenderProblems(me, t);
            if (!problems.isEmpty()) {
                throw new ApiError(ApiError.APPLY_DENIED, problems.get(0));
            }
            t.bartenders.put(me.uid, store.nextSeq());
            store.notice(me.uid, 3, "管理员申请", "你已成为话题「" + t.name + "」的管理员。",
                    "pivochain://ixrizo.io?action=openTag&tid=" + t.tid);
            return obj();
        });
        on("/api/partner/bartender/get_apply_conditions", c -> {
            Store.Tag t = TagGroup.tag(store, c.need("tid"));
            JSONObject rule = store.seed.getJSONObject("bartender");
            List<String> problems = store.bartenderProblems(c.viewer, t);
            JSONArray conditions = new JSONArray();
            conditions.add(obj("text", "加入该话题", "finish", !problems.contains("需要先加入该话题")));
            conditions.add(obj("text", "在该话题下发布至少" + rule.getIntValue("min_posts") + "条内容",
                    "finish", problems.stream().noneMatch(p -> p.startsWith("需要在该话题下"))));
            return obj("conditions", conditions, "can_apply", problems.isEmpty(), "reasons", problems,
                    "bartender_num", t.bartenders.size(), "max_bartender_num", rule.getIntValue("max_per_tag"));
        });
        on("/api/partner/bartender/tag_bartenders", c -> {
            Store.Tag t = TagGroup.tag(store, c.need("tid"));
            return obj("bartenders", views.bartenders(t, c.viewer), "can_apply_bartender",
                    store.bartenderProblems(c.viewer, t).isEmpty());
        });
        on("/api/partner/bartender/quit_job", c -> {
            Store.Tag t = mine(c);
            t.bartenders.remove(c.user().uid);
            return obj();
        });
        on("/api/partner/bartender/update_tag_info", c -> {
            Store.Tag t = mine(c);
            String desc = c.str("desc");
            String cover = c.str("cover");
            if (desc == null && cover == null) {
                throw ApiError.badParams("desc");
            }
            if (desc != null && desc.length() > 200) {
                throw new ApiError(ApiError.BAD_CONTENT, "简介不能超过200个字");
            }
            if (desc != null) {
                t.desc = desc;
            }
            if (cover != null) {
                t.cover = cover;
            }
            return obj();
        });
        on("/api/partner/bartender/update_post_title", c -> {
            Store.Tag t = mine(c);
            Store.Post p = postOf(c, t);
            String title = c.need("title");
            if (title.length() > 50) {
                throw new ApiError(ApiError.BAD_CONTENT, "标题不能超过50个字");
            }
            p.title = title;
            act(t, c, p, 3);
            return obj();
        });
        on("/api/partner/bartender/do_top", c -> {
            Store.Tag t = mine(c);
            Store.Post p = postOf(c, t);
            int action = c.num("action", 0);
            if (action == 1) {
                t.topPids.remove(p.pid);
                t.topPids.add(0, p.pid);
                while (t.topPids.size() > MAX_TOP) {
                    t.topPids.remove(t.topPids.size() - 1);
                }
            } else if (action == 2) {
                t.topPids.remove(p.pid);
            } else {
                throw ApiError.badParams("action");
            }
            act(t, c, p, 2);
            return obj();
        });
        on("/api/partner/bartender/do_tag", c -> {
            Store.Tag t = mine(c);
            Store.Post p = postOf(c, t);
            p.tids.remove(t.tid);
            t.topPids.remove(p.pid);
            act(t, c, p, 1);
            return obj();
        });
        on("/api/partner/bartender/get_history", this::history);
    }

    /** The tag of the call, of which the asker must be a bartender (-2011 otherwise). */
    private Store.Tag mine(Call c) {
        Store.User me = c.member();
        Store.Tag t = TagGroup.tag(store, c.need("tid"));
        if (!t.bartenders.containsKey(me.uid)) {
            throw new ApiError(ApiError.NOT_OWNER, "仅话题管理员可以操作");
        }
        return t;
    }

    /** A live post of the tag: -2009 when there is none, -2011 when it is not in the tag. */
    private Store.Post postOf(Call c, Store.Tag t) {
        Store.Post p = PostGroup.live(store, c.need("pid"));
        if (!p.tids.contains(t.tid)) {
            throw new ApiError(ApiError.NOT_OWNER, "帖子不在该话题下");
        }
        return p;
    }

    private void act(Store.Tag t, Call c, Store.Post p, int type) {
        Store.TagAction a = new Store.TagAction();
        a.tid = t.tid;
        a.uid = c.user().uid;
        a.pid = p.pid;
        a.type = type;
        a.seq = store.nextSeq();
        a.ct = Store.now();
        t.actions.add(a);
    }

    /**
     * BartenderHistoryJson: the posts acted on, latest action first, one entry per action; type
     * "1" or "tag" (the app's word) removed from the tag, "2" or "top" pinned or unpinned, "3"
     * retitled, none for all.
     */
    private JSONObject history(Call c) {
        Store.Tag t = mine(c);
        String type = "tag".equals(c.str("type")) ? "1" : "top".equals(c.str("type")) ? "2" : c.str("type");
        List<Store.TagAction> list = new ArrayList<>();
        for (int i = t.actions.size() - 1; i >= 0; i--) {
            Store.TagAction a = t.actions.get(i);
            if ((type == null || type.equals(String.valueOf(a.type))) && store.post(a.pid) != null) {
                list.add(a);
            }
        }
        return page(Page.byKey(list, c.str("cursor"), c.size(), a -> a.seq), "list",
                a -> views.post(store.post(a.pid), c.viewer));
    }
}
