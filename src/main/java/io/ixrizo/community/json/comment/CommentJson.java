/*
 * Describes a comment with its author, images, counts and nested replies, and also the comment it
 * answers (org_*) and its root. fastjson fills it from JSON, and it travels between Android
 * components as a Parcelable. The constructor and writeToParcel must list the fields in the same
 * order. equals and hashCode treat two comments as the same when their cid matches, which lets
 * collections deduplicate or find a comment regardless of its other fields.
 */
package io.ixrizo.community.json.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.R;
import io.ixrizo.community.json.ImageJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.post.PostJson;

import java.util.List;

public class CommentJson implements Parcelable {

	/**
	 * This field is not written to the parcel, so a copy rebuilt from a Parcel has null here.
	 */
	@JSONField(name = "son_cmts")
	public List<CommentJson> son_cmts;
	@JSONField(name = "cid")
	public String cid;
	@JSONField(name = "pid")
	public String pid;
	@JSONField(name = "text")
	public String text;
	@JSONField(name = "likes")
	public int likes;
	@JSONField(name = "liked")
	public boolean liked;
	@JSONField(name = "dislikes")
	public int dislikes;
	@JSONField(name = "disliked")
	public boolean disliked;
	@JSONField(name = "participate_num")
	public int participate_num;
	@JSONField(name = "ct")
	public long ct;
	@JSONField(name = "imgs")
	public List<ImageJson> imgs;
	@JSONField(name = "user")
	public MemberJson user;

	@JSONField(name = "org_cid")
	public String org_cid;
	@JSONField(name = "org_user")
	public MemberJson org_user;
	@JSONField(name = "post")
	public PostJson post;

	@JSONField(name = "status")
	public int status;

	//挖矿获得多少私募股权

	@JSONField(name = "mining_pvt_cent")
	public long mining_pvt_cent;

	@JSONField(name = "org_text")
	public String org_text;
	@JSONField(name = "root_cid")
	public String root_cid;
	@JSONField(name = "son_cmt_num")
	public int son_cmt_num;
	@JSONField(name = "org_son_cmt_num")
	public int org_son_cmt_num;
	@JSONField(name = "img_infos")
	public List<ImageJson> img_infos;
	public PostJson postJson;
	// list item layout, used as the view type
	public int type=R.layout.item_comment;


	public CommentJson() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. The booleans liked and disliked
	 * come back from single bytes, where any nonzero byte means true.
	 */
	protected CommentJson(Parcel in) {
		cid = in.readString();
		pid = in.readString();
		text = in.readString();
		likes = in.readInt();
		liked = in.readByte() != 0;
		dislikes = in.readInt();
		disliked = in.readByte() != 0;
		participate_num = in.readInt();
		ct = in.readLong();
		// Rebuilds the list with ImageJson.CREATOR. A null list that was written comes back as
		// null.
		imgs = in.createTypedArrayList(ImageJson.CREATOR);
		user = in.readParcelable(MemberJson.class.getClassLoader());
		org_cid = in.readString();
		org_user = in.readParcelable(MemberJson.class.getClassLoader());
		post = in.readParcelable(PostJson.class.getClassLoader());
		status = in.readInt();
		mining_pvt_cent = in.readLong();
		org_text = in.readString();
		root_cid = in.readString();
		son_cmt_num = in.readInt();
		org_son_cmt_num = in.readInt();
		img_infos = in.createTypedArrayList(ImageJson.CREATOR);
		postJson = in.readParcelable(PostJson.class.getClassLoader());
		type = in.readInt();
	}

	public static final Creator<CommentJson> CREATOR = new Creator<CommentJson>() {
		@Override
		public CommentJson createFromParcel(Parcel in) {
			return new CommentJson(in);
		}

		@Override
		public CommentJson[] newArray(int size) {
			return new CommentJson[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the same order the Parcel constructor reads them. Booleans are stored
	 * as bytes 1 or 0, and nested objects and lists are written through their own writeToParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cid);
		dest.writeString(pid);
		dest.writeString(text);
		dest.writeInt(likes);
		dest.writeByte((byte) (liked ? 1 : 0));
		dest.writeInt(dislikes);
		dest.writeByte((byte) (disliked ? 1 : 0));
		dest.writeInt(participate_num);
		dest.writeLong(ct);
		dest.writeTypedList(imgs);
		dest.writeParcelable(user, flags);
		dest.writeString(org_cid);
		dest.writeParcelable(org_user, flags);
		dest.writeParcelable(post, flags);
		dest.writeInt(status);
		dest.writeLong(mining_pvt_cent);
		dest.writeString(org_text);
		dest.writeString(root_cid);
		dest.writeInt(son_cmt_num);
		dest.writeInt(org_son_cmt_num);
		dest.writeTypedList(img_infos);
		dest.writeParcelable(postJson, flags);
		dest.writeInt(type);
	}

	/**
	 * Equality depends on cid alone, so two comments with different text but the same cid are
	 * equal. TextUtils.equals also treats two null cids as equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CommentJson && TextUtils.equals(cid, ((CommentJson) o).cid);
	}

	/**
	 * Stays consistent with equals: equal cids give equal hashes, and a null cid hashes to 0.
	 */
	@Override
	public int hashCode() {
		return cid == null ? 0 : cid.hashCode();
	}
}
