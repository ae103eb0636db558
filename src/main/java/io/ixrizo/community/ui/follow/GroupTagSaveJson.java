/*
 * Holds the result of saving a group or tag, with fields mapped by fastjson from the JSON keys
 * named in the annotations. A flag comes with either a user group and member tag, or a default
 * group. Each two-argument constructor fills one combination and leaves the others null; the empty
 * constructor lets fastjson create instances before setting fields.
 */
package io.ixrizo.community.ui.follow;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.UserGroupItemJson;
import io.ixrizo.community.json.member.MemberTagJson;

/**
 * 分组返回结果
 */
public class GroupTagSaveJson {
    @JSONField(name = "flag")
    public int flag;
    @JSONField(name = "userGroup")
    public UserGroupItemJson userGroup;
    @JSONField(name = "memberTag")
    public MemberTagJson memberTag;
    @JSONField(name = "defaultGroup")
    public DefaultGroupJson defaultGroup;

    public GroupTagSaveJson() {
    }

    public GroupTagSaveJson(int flag, UserGroupItemJson userGroup, MemberTagJson memberTag) {
        this.flag = flag;
        this.userGroup = userGroup;
        this.memberTag = memberTag;
    }

    public GroupTagSaveJson(int flag, DefaultGroupJson defaultGroup) {
        this.flag = flag;
        this.defaultGroup = defaultGroup;
    }
}
