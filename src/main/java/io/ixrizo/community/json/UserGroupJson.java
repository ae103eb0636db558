/*
 * Wraps a response's single user_group object for fastjson.
 */
package io.ixrizo.community.json;

import com.alibaba.fastjson.annotation.JSONField;

public class UserGroupJson {

    @JSONField(name = "user_group")
    public UserGroupItemJson user_group;


}
