/*
 * Public-field holder for a post draft and its type code. It keeps text, article items, picked
 * media and cover, link image and URL, two flags, vote options and card texts. Nothing is set by
 * default.
 */
package io.ixrizo.community.bean;

import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.json.post.ArticleItemJson;
import io.ixrizo.community.json.post.OptionJson;

import java.util.List;

public class DraftInfo {
    /**
     * 数据类型
     */
    public int type;
    public String text;
    public List<ArticleItemJson> tales;
    public List<ResultItem> medias;
    public ResultItem coverItem;
    public String linkImg, linkUrl;
    public boolean isText, isOri;
    public List<OptionJson> vote_options;
    public String card_text, card_title, sub_text;
}
