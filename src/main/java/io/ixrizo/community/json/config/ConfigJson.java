/*
 * Maps the app configuration object onto public fields through fastjson, with nested types for the
 * activity, domains, update info, share cards, opening ad, xpath entries and mission info. Each
 * JSON key is bound by its annotation, not by the Java field name. A missing key leaves primitives
 * at 0 or false and leaves objects and lists null, so readers should null-check the nested fields
 * before use.
 */
package io.ixrizo.community.json.config;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.airdrop.MissionJson;
import io.ixrizo.community.json.link.LinkExpJson;

import java.util.List;

public class ConfigJson {
    @JSONField(name = "activity")
    public ActivityJson activity;
    @JSONField(name = "domain")
    public DomainJson domain;
    /**
     * Reuses the ActivityJson shape (title, desc, scheme, login flag) for the mission entry.
     */
    @JSONField(name = "mission")
    public ActivityJson mission;
    @JSONField(name = "flash_flush_period")
    public long flash_flush_period;
    /**
     * The JSON key is recommend_flush_period while the field is refreshTime; renaming the field
     * keeps parsing intact, but changing the annotation does not.
     */
    @JSONField(name = "recommend_flush_period")
    public long refreshTime;
    @JSONField(name = "update")
    public UpdateJson update;
    @JSONField(name = "flash_share_info")
    public ShareBannerJson flash_share_info;
    @JSONField(name = "tag_share_info")
    public ShareBannerJson tag_share_info;
    @JSONField(name = "comment_share_info")
    public ShareBannerJson comment_share_info;
    /**
     * Each report-reason field is kept as the single string received and is not split into a list
     * here.
     */
    @JSONField(name = "report_post_reasons")
    public String report_post_reasons;
    @JSONField(name = "report_comment_reasons")
    public String report_comment_reasons;
    @JSONField(name = "report_user_reasons")
    public String report_user_reasons;
    @JSONField(name = "never_favor_uids")
    public List<String> never_favor_uids;
    @JSONField(name = "open_ad")
    public OpenAdJson open_ad;

    /**
     * Filled from the xpath key, with each element parsed as a LinkExpJson.
     */
    @JSONField(name = "xpath")
    public List<LinkExpJson> list;
    @JSONField(name = "invite_url")
    public String invite_url;
    @JSONField(name = "community_url")
    public String community_url;
    @JSONField(name = "geetest")
    public boolean geetest;
    @JSONField(name = "mission_geetest")
    public boolean mission_geetest;
    @JSONField(name = "sensors_data_report_url")
    public String sensors_data_report_url;
    @JSONField(name = "crt_mission_info")
    public MissionJson crt_mission_info;
    @JSONField(name = "user_homepage_updated")
    public int user_homepage_updated;
    @JSONField(name = "pivot_mini_program_id")
    public String pivot_mini_program_id;
}
