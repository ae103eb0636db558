package io.ixrizo.community.json.config;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Holds the api and web domain lists from the config's domain object; a missing key leaves that
 * list null.
 */
public class DomainJson {
    @JSONField(name = "api")
    public List<String> api;
    @JSONField(name = "web")
    public List<String> web;
}
