/*
 * Wraps a response's user_groups array as UserGroupItemJson objects for fastjson.
 */
package io.ixrizo.community.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserGroupDataJson {

    @JSONField(name = "user_groups")
    public List<UserGroupItemJson> user_groups;




}
