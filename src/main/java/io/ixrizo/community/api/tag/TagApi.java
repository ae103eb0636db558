/*
 * Builds JSON request bodies for the topic endpoints and passes them to a TagService
 * implementation made once in the constructor, returning its rx Observable. Keyword queries and
 * hot topics all go to one query endpoint and differ only in the body. Detail adds the market coin
 * unit from AppController. Joined-user paging sends a cursor only when one is given.
 */
package io.ixrizo.community.api.tag;

import android.text.TextUtils;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.AppController;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.UserDataJson;
import io.ixrizo.community.json.tag.TagDiscoverJson;
import io.ixrizo.community.json.tag.TagListJson;
import io.ixrizo.community.json.tagdetail.TagDetailDataJson;

import rx.Observable;

public class TagApi {

    private TagService tagService;

    public TagApi() {
        tagService = HttpEngine.getInstance().create(TagService.class);
    }

    /**
     * Sends only "keyword"; the overload below adds "ttypes" to the same endpoint.
     */
    public Observable<TagListJson> tagQuery(String key) {
        JSONObject object = new JSONObject();
        object.put("keyword", key);
        return tagService.tagQuery(object);
    }

    /**
     * Hot topics. The app has no path of its own for them (ServerHelper lists none), so this is
     * the topic query (/api/tag/query) sent without a keyword.
     */
    public Observable<TagListJson> tagHot() {
        return tagService.tagQuery(new JSONObject());
    }

    public Observable<TagListJson> tagQuery(String key, JSONArray ttypes) {
        JSONObject object = new JSONObject();
        object.put("keyword", key);
        object.put("ttypes", ttypes);
        return tagService.tagQuery(object);
    }

    /**
     * price_symbol comes from AppController's current market coin unit, so the detail reflects
     * whatever unit is set at call time.
     */
    public Observable<TagDetailDataJson> tagDetail(String tid, boolean reset_favor) {
        JSONObject object = new JSONObject();
        object.put("tid", tid);
        object.put("reset_favor", reset_favor);
        object.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
        return tagService.tagDetail(object);
    }

    /**
     * The key is chosen by isTop: true puts tid under "new_tid", false under "del_tid", and never
     * both in one request.
     */
    public Observable<EmptyJson> tagTop(String tid, boolean isTop) {
        JSONObject object = new JSONObject();
        if (isTop) {
            object.put("new_tid", tid);
        } else {
            object.put("del_tid", tid);
        }
        return tagService.tagTop(object);
    }

    public Observable<UserDataJson> tagJoinUsers(String cursor, String tid) {
        JSONObject object = new JSONObject();
        object.put("tid", tid);
        // A null or empty cursor is left out, so the first page request carries only "tid".
        if (!TextUtils.isEmpty(cursor)) {
            object.put("cursor", cursor);
        }
        return tagService.tagUsers(object);
    }

    /**
     * Sends an empty body; searchTag below does the same to a different path.
     */
    public Observable<TagDiscoverJson> tagCoin() {
        JSONObject object = new JSONObject();
        return tagService.tagCoin(object);
    }

    public Observable<TagDiscoverJson> searchTag() {
        JSONObject object = new JSONObject();
        return tagService.searchTag(object);
    }
}
