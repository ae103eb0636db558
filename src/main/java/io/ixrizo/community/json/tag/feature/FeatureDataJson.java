/*
 * fastjson target for a feature response holding three lists of FeatureJson entries.
 */
package io.ixrizo.community.json.tag.feature;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FeatureDataJson {

    @JSONField(name = "featured_contents_list")
    public List<FeatureJson> featured_contents_list;

    /**
     * The JSON key pivot_details_list fills details_list.
     */
    @JSONField(name = "pivot_details_list")
    public List<FeatureJson> details_list;

    @JSONField(name = "hot_games_list")
    public List<FeatureJson> hot_games_list;

}
