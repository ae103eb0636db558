package io.ixrizo.community.json.my;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;

/**
 * Holds one comment message that links the target post, the source and target comments and the
 * sending user, with ct as a long and a local list item type. Identity rests on hid alone.
 */
public class CommentMsgJson {


    @JSONField(name = "hid")
    public String hid;
    @JSONField(name = "ct")
    public long ct;
    @JSONField(name = "to_post")
    public PostJson to_post;
    @JSONField(name = "from_cmt")
    public CommentJson from_cmt;
    @JSONField(name = "to_cmt")
    public CommentJson to_cmt;
    @JSONField(name = "user")
    public MemberJson user;
    // list item type
    public int type = 0;

    /**
     * Entries with the same hid are equal even when their other fields differ; two null hids also
     * match, and hashCode returns 0 for them.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CommentMsgJson)) return false;

        CommentMsgJson commentMsgJson = (CommentMsgJson) obj;

        return TextUtils.equals(this.hid, commentMsgJson.hid);
    }

    @Override
    public int hashCode() {
        return hid == null ? 0 : hid.hashCode();
    }
}
