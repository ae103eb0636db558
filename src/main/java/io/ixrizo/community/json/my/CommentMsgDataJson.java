package io.ixrizo.community.json.my;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Cursor-paged page of CommentMsgJson read from the replies key, with has_more marking further
 * pages.
 */
public class CommentMsgDataJson {
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;
    @JSONField(name = "replies")
    public List<CommentMsgJson> list;

}
