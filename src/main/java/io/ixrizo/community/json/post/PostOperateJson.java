/*
 * Carries a pid with its likes, cmts, bull_num, bear_num and participate_num counts, the liked
 * flag and fine_comments, all filled by fastjson. Unlike PostJson, it is not Parcelable and does
 * not override equality.
 */
package io.ixrizo.community.json.post;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.comment.CommentJson;

import java.util.List;

public class PostOperateJson {

    @JSONField(name = "pid")
    public String pid;
    @JSONField(name = "likes")
    public int likes;
    @JSONField(name = "liked")
    public boolean liked;
    @JSONField(name = "cmts")
    public int cmts;
    @JSONField(name = "bull_num")
    public int bull_num;
    @JSONField(name = "bear_num")
    public int bear_num;
    @JSONField(name = "participate_num")
    public int participate_num;
    @JSONField(name = "fine_comments")
    public List<CommentJson> fine_comments;


}
