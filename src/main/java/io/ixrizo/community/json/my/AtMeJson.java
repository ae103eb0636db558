/*
 * Holds one mention entry with its post or comment, the server's otype and a local list item type;
 * its identity rests on his_id alone.
 */
package io.ixrizo.community.json.my;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.post.PostJson;

public class AtMeJson {
    @JSONField(name = "his_id")
    public String his_id;
    @JSONField(name = "post")
    public PostJson post;
    @JSONField(name = "comment")
    public CommentJson comment;
    @JSONField(name = "otype")
    public int otype;
    // list item type
    public int type = 0;

    /**
     * Equality uses only his_id, and two nulls count as equal, so collections treat entries with
     * the same his_id as one; hashCode follows the same field.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AtMeJson)) return false;

        AtMeJson atMeJson = (AtMeJson) obj;

        return TextUtils.equals(this.his_id, atMeJson.his_id);
    }

    @Override
    public int hashCode() {
        return his_id == null ? 0 : his_id.hashCode();
    }
}
