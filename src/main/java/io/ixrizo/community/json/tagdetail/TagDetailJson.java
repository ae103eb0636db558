/*
 * Extends the BaseTagJson tag fields with a list of ShowJson read from the shows key.
 */
package io.ixrizo.community.json.tagdetail;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;

import java.util.ArrayList;

public class TagDetailJson extends BaseTagJson {

    @JSONField(name = "shows")
    public ArrayList<ShowJson> bcc_shows;

}
