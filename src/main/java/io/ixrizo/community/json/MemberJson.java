/*
 * Holds one user's profile, counters and account flags as fastjson fills them from the JSON keys
 * in each @JSONField. It can pass through a Parcel by writing and reading the same fields in the
 * same fixed order. It also serves an indexable list, which reads nick as the index text, can
 * replace it, and hands back a pinyin form to keep. Equality and hashing use uid alone, so
 * collections treat two records with the same uid as one user.
 */
package io.ixrizo.community.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.widget.indexablerv.IndexableEntity;

import java.util.List;

/**
 * a member
 */
public class MemberJson implements Parcelable, IndexableEntity {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * fastjson builds the object through this empty constructor and then sets the annotated
     * fields.
     */
    public MemberJson() {
    }

    @JSONField(name = "uid")
    public String uid;

    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "nick")
    public String nick;

    @JSONField(name = "sign")
    public String sign;

    @JSONField(name = "favored")
    public boolean favored;

    @JSONField(name = "fans_to_viewer")
    public boolean fans_to_viewer;

    @JSONField(name = "f_user_num")
    public int f_user_num;

    @JSONField(name = "f_tag_num")
    public int f_tag_num;

    @JSONField(name = "fans_num")
    public int fans_num;

    @JSONField(name = "post_num")
    public int post_num;

    @JSONField(name = "comment_num")
    public int comment_num;

    @JSONField(name = "new_likes_to_me")
    public int new_likes_to_me;

    @JSONField(name = "new_cmt_to_me")
    public int new_cmt_to_me;


    @JSONField(name = "new_fans_to_me")
    public int new_fans_to_me;

    /**
     * vip type
     */
    @JSONField(name = "vtype")
    public int vtype;

    @JSONField(name = "pvt_num")
    public String pvt_num;

    @JSONField(name = "pvt_changed")
    public boolean pvt_changed;

    /**
     * invite ad
     */
    @JSONField(name = "invite_ad")
    public String invite_ad;

    /**
     * 实名认证状态
     */
    @JSONField(name = "real_auth_status")
    public int real_auth_status;

    @JSONField(name = "real_auth_ad")
    public String real_auth_ad;

    @JSONField(name = "zid")
    public String zid;


    /**
     * 邀请码
     */
    @JSONField(name = "invite_code")
    public String invite_code;


    /**
     * 开通合作者渠道
     */
    @JSONField(name = "partner_channel")
    public boolean partner_channel;


    /**
     * 推荐
     */
    @JSONField(name = "partner_rec")
    public boolean partner_rec;


    /**
     * 是否有提现密码
     */
    @JSONField(name = "has_withdraw_passwd")
    public boolean has_withdraw_passwd;
    /**
     * 阅读挖矿的uid
     */
    @JSONField(name = "read_mining_uid")
    public String read_mining_uid;

    /**
     * 贡献积分
     */
    @JSONField(name = "contribute_score")
    public int contribute_score;

    /**
     * medals
     */
    @JSONField(name = "medals")
    public List<MedalJson> medals;

    /**
     * pinyin of nick
     */
    public String pinyin;

    /**
     * Not part of the Parcel, so it is null after a round trip.
     */
    @JSONField(name = "utypes")
    public List<Integer> utypes;


    /**
     * Field order must match writeToParcel one for one. Booleans come back true for any non-zero
     * byte, and medals is rebuilt with MedalJson.CREATOR, coming back null if it was written as
     * null.
     */
    protected MemberJson(Parcel in) {
        uid = in.readString();
        avatar = in.readString();
        nick = in.readString();
        sign = in.readString();
        favored = in.readByte() != 0;
        fans_to_viewer = in.readByte() != 0;
        f_user_num = in.readInt();
        f_tag_num = in.readInt();
        fans_num = in.readInt();
        post_num = in.readInt();
        comment_num = in.readInt();
        new_likes_to_me = in.readInt();
        new_cmt_to_me = in.readInt();
        new_fans_to_me = in.readInt();
        vtype = in.readInt();
        pvt_num = in.readString();
        pvt_changed = in.readByte() != 0;
        invite_ad = in.readString();
        real_auth_status = in.readInt();
        real_auth_ad = in.readString();
        zid = in.readString();
        invite_code = in.readString();
        partner_channel = in.readByte() != 0;
        partner_rec = in.readByte() != 0;
        has_withdraw_passwd = in.readByte() != 0;
        read_mining_uid = in.readString();
        contribute_score = in.readInt();
        medals = in.createTypedArrayList(MedalJson.CREATOR);
    }

    /**
     * Used by Parcel and Intent extras to rebuild a MemberJson, including each element of
     * BaseTagJson's crt_favored_users list.
     */
    public static final Creator<MemberJson> CREATOR = new Creator<MemberJson>() {
        @Override
        public MemberJson createFromParcel(Parcel in) {
            return new MemberJson(in);
        }

        @Override
        public MemberJson[] newArray(int size) {
            return new MemberJson[size];
        }
    };

    /**
     * Writes each field in the order the Parcel constructor reads; pinyin and utypes are left out,
     * so a copy read back has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(avatar);
        dest.writeString(nick);
        dest.writeString(sign);
        dest.writeByte((byte) (favored ? 1 : 0));
        dest.writeByte((byte) (fans_to_viewer ? 1 : 0));
        dest.writeInt(f_user_num);
        dest.writeInt(f_tag_num);
        dest.writeInt(fans_num);
        dest.writeInt(post_num);
        dest.writeInt(comment_num);
        dest.writeInt(new_likes_to_me);
        dest.writeInt(new_cmt_to_me);
        dest.writeInt(new_fans_to_me);
        dest.writeInt(vtype);
        dest.writeString(pvt_num);
        dest.writeByte((byte) (pvt_changed ? 1 : 0));
        dest.writeString(invite_ad);
        dest.writeInt(real_auth_status);
        dest.writeString(real_auth_ad);
        dest.writeString(zid);
        dest.writeString(invite_code);
        dest.writeByte((byte) (partner_channel ? 1 : 0));
        dest.writeByte((byte) (partner_rec ? 1 : 0));
        dest.writeByte((byte) (has_withdraw_passwd ? 1 : 0));
        dest.writeString(read_mining_uid);
        dest.writeInt(contribute_score);
        dest.writeTypedList(medals);
    }


    // for indexable rv begin
    @Override
    public String getFieldIndexBy() {
        // Supplies nick as the text the indexable list indexes on.
        return nick;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Overwrites nick itself, so whatever text the indexable list passes back replaces the
        // nick.
        nick = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        // Keeps the pinyin form handed in for the nick; it lives only in memory and is not
        // parceled.
        this.pinyin = pinyin;
    }
    // for indexable rv end.

    @Override
    public boolean equals(Object obj) {
        // Two members match when their uid strings are equal, whatever their other fields; for
        // example an old and a refreshed copy with uid "42" are equal, so a list's contains or
        // remove finds one by the other.
        if (obj instanceof MemberJson) {
            return ((MemberJson) obj).uid.equals(uid);
        }
        // Falls back to Object identity, so null and any non-MemberJson give false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Stays in step with equals because both depend only on uid, so hash-based sets and maps
        // key members by uid.
        return uid.hashCode();
    }

}
