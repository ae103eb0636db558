/*
 * Builds the row holder for a combined-search view type. Each post type gets its matching post
 * holder, and topic and user items get their own holders. The paired title types and the paired
 * more types are each folded onto one holder. Any other type falls back to a title holder built
 * with that type.
 */
package io.ixrizo.community.ui.search;

import android.view.ViewGroup;

import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.recommend.PostArticleHolder;
import io.ixrizo.community.ui.recommend.PostCommonHolder;
import io.ixrizo.community.ui.recommend.PostRetweetHolder;
import io.ixrizo.community.ui.search.holder.SearchMoreHolder;
import io.ixrizo.community.ui.search.holder.SearchTagHoder;
import io.ixrizo.community.ui.search.holder.SearchTitleHolder;
import io.ixrizo.community.ui.search.holder.SearchUserHolder;

/**
 * 综合搜索列表的 ViewHolder 工厂
 */

public class SearchAllHolderFactory {

    public static BaseViewHolder generateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Case labels must be distinct constants, so a new SearchAll value equal to an existing
        // one will not compile here.
        switch (viewType) {
            case SearchAll.POST_ITEM_COMMON:
                viewHolder = new PostCommonHolder(parent, viewType, 5);
                break;
            case SearchAll.POST_ITEM_RETWEET:
                viewHolder = new PostRetweetHolder(parent, viewType, 5);
                break;
            case SearchAll.POST_ITEM_ARTICLE:
                viewHolder = new PostArticleHolder(parent, viewType, 5);
                break;
            case SearchAll.TAG_MORE:
            case SearchAll.USER_MORE:
                // Both more rows are built with TAG_MORE rather than their own type, so they share
                // one holder setup; the two title types below are treated the same way with
                // TAG_TITLE.
                viewHolder = new SearchMoreHolder(parent, SearchAll.TAG_MORE);
                break;
            case SearchAll.TAG_TITLE:
            case SearchAll.USER_TITLE:
                viewHolder = new SearchTitleHolder(parent, SearchAll.TAG_TITLE);
                break;
            case SearchAll.POST_TITLE:
                viewHolder = new SearchTitleHolder(parent, SearchAll.POST_TITLE);
                break;
            case SearchAll.TAG_TIEM:
                viewHolder = new SearchTagHoder(parent, viewType);
                break;
            case SearchAll.USER_ITEM:
                viewHolder = new SearchUserHolder(parent, viewType);
                break;
            default:
                viewHolder = new SearchTitleHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }
}
