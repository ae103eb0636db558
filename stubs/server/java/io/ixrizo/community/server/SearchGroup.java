package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/search/*: search of posts (text, title, link card), tags (names) and users (nick, ZID),
 * each and all at once, and the hot words (the seed's, ranked by how often they were searched).
 */
final class SearchGroup extends Group {

    SearchGroup(StandInServer server) {
        super(server);
        on("/api/search/get_hot_words", this::hotWords);
        on("/api/search/update_hot_word", c -> {
            String word = c.need("word");
            store.wordCounts.merge(word, 1, Integer::sum);
            return obj();
        });
        on("/api/search/search_multi", this::all);
        on("/api/search/search_posts", c -> page(Page.byKey(posts(c), c.str("cursor"), c.size(), p -> p.seq), "list",
                p -> views.post(p, c.viewer)));
        on("/api/search/search_tags", c -> page(Page.byOffset(tags(c.need("word")), c.str("cursor"), c.size()), "list",
                t -> views.tag(t, c.viewer)));
        on("/api/search/search_users", c -> page(Page.byOffset(users(c.need("word")), c.str("cursor"), c.size()),
                "list", u -> views.member(u, c.viewer)));
    }

    static boolean contains(String text, String word) {
        return text != null && text.toLowerCase().contains(word.toLowerCase());
    }

    static boolean matches(Store.Post p, String word) {
        return contains(Store.plain(p.text), word) || contains(p.title, word) || contains(p.cardTitle, word)
                || contains(p.cardText, word);
    }

    /** Posts of the asked types whose text matches, newest first. */
    private List<Store.Post> posts(Call c) {
        String word = c.need("word");
        List<Integer> types = c.ptypes();
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.livePosts()) {
            if ((types == null || types.contains(p.type)) && matches(p, word)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Tags by name, Chinese or English name; exact names first, then by members. */
    private List<Store.Tag> tags(String word) {
        List<Store.Tag> list = new ArrayList<>();
        for (Store.Tag t : store.tags.values()) {
            if (contains(t.name, word) || contains(t.chName, word) || contains(t.enName, word)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> {
            boolean ea = a.name.equalsIgnoreCase(word);
            boolean eb = b.name.equalsIgnoreCase(word);
            if (ea != eb) {
                return ea ? -1 : 1;
            }
            return Integer.compare(store.membersOf(b.tid).size(), store.membersOf(a.tid).size());
        });
        return list;
    }

    /** Signed-in and staff users by nick or exact ZID; exact nicks first, then by fans. */
    private List<Store.User> users(String word) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (!u.isGuest() && (contains(u.nick, word) || word.equalsIgnoreCase(u.zid))) {
                list.add(u);
            }
        }
        list.sort((a, b) -> {
            boolean ea = a.nick.equalsIgnoreCase(word);
            boolean eb = b.nick.equalsIgnoreCase(word);
            if (ea != eb) {
                return ea ? -1 : 1;
            }
            return Integer.compare(store.fansOf(b.uid).size(), store.fansOf(a.uid).size());
        });
        return list;
    }

    /** SearchAllDataJson: up to 3 tags and 3 users, and a page of posts (posts_cursor). */
    private JSONObject all(Call c) {
        String word = c.need("word");
        List<Store.Tag> tags = tags(word);
        List<Store.User> users = users(word);
        Page<Store.Post> posts = Page.byKey(posts(c), c.str("posts_cursor"), c.size(), p -> p.seq);
        JSONObject out = obj("posts", map(posts.items, p -> views.post(p, c.viewer)), "posts_has_more", posts.hasMore,
                "posts_cursor", posts.cursor);
        if (c.str("posts_cursor") == null) {
            out.put("tags", map(tags.subList(0, Math.min(3, tags.size())), t -> views.tag(t, c.viewer)));
            out.put("tags_has_more", tags.size() > 3);
            out.put("users", map(users.subList(0, Math.min(3, users.size())), u -> views.member(u, c.viewer)));
            out.put("users_has_more", users.size() > 3);
        } else {
            out.put("tags", new JSONArray());
            out.put("users", new JSONArray());
        }
        return out;
    }

    /** HotDataJson: the seed's hot words and words searched 3 times or more, most searched first. */
    private JSONObject hotWords(Call c) {
        List<String> words = new ArrayList<>();
        for (Object o : store.seed.getJSONArray("hot_words")) {
            words.add(o.toString());
        }
        store.wordCounts.forEach((w, n) -> {
            if (n >= 3 && !words.contains(w)) {
                words.add(w);
            }
        });
        List<String> seedOrder = new ArrayList<>(words);
        words.sort((a, b) -> {
            int na = store.wordCounts.getOrDefault(a, 0);
            int nb = store.wordCounts.getOrDefault(b, 0);
            return na != nb ? Integer.compare(nb, na) : Integer.compare(seedOrder.indexOf(a), seedOrder.indexOf(b));
        });
        return obj("hot_words", new JSONArray(new ArrayList<Object>(words.subList(0, Math.min(10, words.size())))));
    }
}
