/*
 * Holds one user group as fastjson fills it: group id, owner uid, name, member count, members and
 * ct, plus two unannotated flags.
 */
package io.ixrizo.community.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserGroupItemJson {

    @JSONField(name = "user_group_id")
    public String user_group_id;

    @JSONField(name = "uid")
    public String uid;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "member_count")
    public int member_count;

    @JSONField(name = "members")
    public List<MemberJson> members;

    @JSONField(name = "ct")
    public int ct;

    public boolean selected;

    public boolean isNewGroup;

    /**
     * Prints every field except isNewGroup; members prints through List.toString, so each member
     * shows as its class name and a hex hash that comes from uid.
     */
    @Override
    public String toString() {
        return "UserGroupItemJson{" +
                "user_group_id='" + user_group_id + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", members=" + members +
                ", member_count=" + member_count +
                ", ct=" + ct +
                ", selected=" + selected +
                '}';
    }

}
