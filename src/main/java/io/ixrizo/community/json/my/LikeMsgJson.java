package io.ixrizo.community.json.my;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;

/**
 * Holds one like message with its post or comment, the user and ct as a long, plus a local list
 * item type; identity rests on hid alone.
 */
public class LikeMsgJson {

    @JSONField(name = "hid")
    public String hid;
    @JSONField(name = "ct")
    public long ct;
    @JSONField(name = "post")
    public PostJson post;
    @JSONField(name = "cmt")
    public CommentJson cmt;
    @JSONField(name = "user")
    public MemberJson user;
    // list item type
    public int type = 0;

    /**
     * Equality compares only hid, and a null matches a null; hashCode uses the same field so that
     * hashed collections agree.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LikeMsgJson)) return false;

        LikeMsgJson likeMsgJson = (LikeMsgJson) obj;

        return TextUtils.equals(this.hid, likeMsgJson.hid);
    }

    @Override
    public int hashCode() {
        return hid == null ? 0 : hid.hashCode();
    }
}
