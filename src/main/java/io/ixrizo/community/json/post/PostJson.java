/*
 * Holds one post as fastjson maps it from the keys in the JSONField annotations. It includes
 * nested cards, users, tags, comments, quotes and an org_post of the same type. Equality and
 * hashing rest on pid alone, so collections treat two copies with the same pid as one item.
 * Instances cross Android component boundaries through writeToParcel and the protected Parcel
 * constructor, which CREATOR calls. These two must write and read the same fields in the same
 * order, and that order differs from the field declarations.
 */
package io.ixrizo.community.json.post;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.ImageJson;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.json.RecListJson;
import io.ixrizo.community.json.comment.CommentJson;
import io.ixrizo.community.json.quote.PriceTickJson;
import io.ixrizo.community.json.quote.QuoteJson;

import java.util.List;

public class PostJson implements Parcelable {

    @JSONField(name = "pid")
    public String pid;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "likes")
    public int likes;
    @JSONField(name = "liked")
    public boolean liked;
    @JSONField(name = "cmts")
    public int cmts;
    @JSONField(name = "ct")
    public long ct;
    @JSONField(name = "rt")
    public long rt;
    @JSONField(name = "share")
    public String share;
    @JSONField(name = "dislikes")
    public int dislikes;
    @JSONField(name = "disliked")
    public boolean disliked;
    @JSONField(name = "participate_num")
    public int participate_num;
    @JSONField(name = "imgs")
    public List<ImageJson> imgs;
    @JSONField(name = "card")
    public CardJson card;
    @JSONField(name = "tags")
    public List<BaseTagJson> tags;
    @JSONField(name = "user")
    public MemberJson user;
    @JSONField(name = "flash_type")
    public int flash_type;
    @JSONField(name = "press_type")
    public int press_type;
    @JSONField(name = "bull_num")
    public int bull_num;
    @JSONField(name = "bear_num")
    public int bear_num;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "collected")
    public boolean collected;
    @JSONField(name = "is_top")
    public boolean is_top;
    @JSONField(name = "rec_items")
    public List<RecListJson> rec_items;
    @JSONField(name = "crt_liked_users")
    public List<MemberJson> crt_liked_users;
    @JSONField(name = "crt_bb_users")
    public List<MemberJson> crt_bb_users;
    @JSONField(name = "org_pid")
    public String org_pid;
    /**
     * org_post is another PostJson, so parceling recurses into it through writeParcelable and
     * readParcelable with the PostJson class loader.
     */
    @JSONField(name = "org_post")
    public PostJson org_post;
    /**
     * Starts at -1, so an object built by the default constructor, or parsed from JSON without
     * this key, keeps -1. The parcel then carries whatever value is held.
     */
    @JSONField(name = "mining_pvt_cent")
    public long mining_pvt_cent = -1;
    @JSONField(name = "feed_comments")
    public List<CommentJson> feed_comments;
    @JSONField(name = "quote")
    public QuoteJson quote;
    @JSONField(name = "price_ticks")
    public PriceTickJson price_ticks;
    @JSONField(name = "fine_comments")
    public List<CommentJson> fine_comments;
    @JSONField(name = "is_org")
    public boolean is_org;
    @JSONField(name = "is_web")
    public boolean is_web;
    @JSONField(name = "is_phone")
    public boolean is_phone;
    @JSONField(name = "share_image")
    public String share_image;
    @JSONField(name = "share_code_url")
    public String share_code_url;
    /**
     * Likewise defaults to -1 when the JSON has no pos key. It is written to and read from the
     * parcel like any other int.
     */
    @JSONField(name = "pos")
    public int pos = -1;
    @JSONField(name = "is_spider")
    public boolean is_spider;
    @JSONField(name = "is_flash")
    public boolean is_flash;
    @JSONField(name = "is_deleted")
    public boolean is_deleted;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "card_body")
    public String card_body;
    @JSONField(name = "options")
    public List<OptionJson> options;

    public PostJson() {

    }


    /**
     * Compares only pid, via TextUtils.equals, which counts two null pids as equal. So every
     * PostJson without a pid equals every other one, and a copy with different likes or text but
     * the same pid is still equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PostJson)) {
            return false;
        }
        PostJson other = (PostJson) o;
        return TextUtils.equals(this.pid, other.pid);
    }

    /**
     * Hashes pid only, with 0 for null, which matches equals so equal posts share a hash code. For
     * example, two posts with pid "12" but different likes hash the same.
     */
    @Override
    public int hashCode() {
        return pid == null ? 0 : pid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pid);
        dest.writeInt(this.type);
        dest.writeLong(this.ct);
        dest.writeLong(this.rt);
        dest.writeString(this.share);
        dest.writeInt(this.cmts);
        dest.writeInt(this.likes);
        // Booleans travel as single bytes, 1 for true and 0 for false, and are read back as true
        // for any nonzero byte.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.dislikes);
        dest.writeByte(this.disliked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.participate_num);
        dest.writeString(this.text);
        // writeTypedList also accepts a null list, which createTypedArrayList turns back into null
        // rather than an empty list.
        dest.writeTypedList(this.imgs);
        // Nested Parcelables such as card and user are written with their class name, so the
        // reading side needs a class loader that can find that class.
        dest.writeParcelable(this.card, flags);
        dest.writeTypedList(this.tags);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.flash_type);
        dest.writeInt(this.press_type);
        dest.writeInt(this.bull_num);
        dest.writeInt(this.bear_num);
        dest.writeInt(this.status);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_top ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.rec_items);
        dest.writeTypedList(this.crt_liked_users);
        dest.writeTypedList(this.crt_bb_users);
        dest.writeString(this.org_pid);
        dest.writeParcelable(this.org_post, flags);
        dest.writeTypedList(this.feed_comments);
        dest.writeParcelable(this.quote, flags);
        dest.writeParcelable(this.price_ticks, flags);
        dest.writeLong(this.mining_pvt_cent);
        dest.writeTypedList(this.fine_comments);
        dest.writeByte(this.is_org ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_web ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_phone ? (byte) 1 : (byte) 0);
        dest.writeString(this.share_image);
        dest.writeString(this.share_code_url);
        dest.writeInt(this.pos);
        dest.writeByte(this.is_spider ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_flash ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.card_body);
        dest.writeTypedList(this.options);
    }

    /**
     * Mirrors writeToParcel step by step. Lists are rebuilt through each element type's CREATOR,
     * and single objects through readParcelable with that type's class loader.
     */
    protected PostJson(Parcel in) {
        this.pid = in.readString();
        this.type = in.readInt();
        this.ct = in.readLong();
        this.rt = in.readLong();
        this.share = in.readString();
        this.cmts = in.readInt();
        this.likes = in.readInt();
        this.liked = in.readByte() != 0;
        this.dislikes = in.readInt();
        this.disliked = in.readByte() != 0;
        this.participate_num = in.readInt();
        this.text = in.readString();
        this.imgs = in.createTypedArrayList(ImageJson.CREATOR);
        this.card = in.readParcelable(CardJson.class.getClassLoader());
        this.tags = in.createTypedArrayList(BaseTagJson.CREATOR);
        this.user = in.readParcelable(MemberJson.class.getClassLoader());
        this.flash_type = in.readInt();
        this.press_type = in.readInt();
        this.bull_num = in.readInt();
        this.bear_num = in.readInt();
        this.status = in.readInt();
        this.collected = in.readByte() != 0;
        this.is_top = in.readByte() != 0;
        this.rec_items = in.createTypedArrayList(RecListJson.CREATOR);
        this.crt_liked_users = in.createTypedArrayList(MemberJson.CREATOR);
        this.crt_bb_users = in.createTypedArrayList(MemberJson.CREATOR);
        this.org_pid = in.readString();
        this.org_post = in.readParcelable(PostJson.class.getClassLoader());
        this.feed_comments = in.createTypedArrayList(CommentJson.CREATOR);
        this.quote = in.readParcelable(QuoteJson.class.getClassLoader());
        this.price_ticks = in.readParcelable(PriceTickJson.class.getClassLoader());
        // Read between price_ticks and fine_comments because that is where writeToParcel put the
        // long. Moving it would misalign every later read.
        this.mining_pvt_cent = in.readLong();
        this.fine_comments = in.createTypedArrayList(CommentJson.CREATOR);
        this.is_org = in.readByte() != 0;
        this.is_web = in.readByte() != 0;
        this.is_phone = in.readByte() != 0;
        this.share_image = in.readString();
        this.share_code_url = in.readString();
        this.pos = in.readInt();
        this.is_spider = in.readByte() != 0;
        this.is_flash = in.readByte() != 0;
        this.is_deleted = in.readByte() != 0;
        this.title = in.readString();
        this.card_body = in.readString();
        // options is the last entry, so fields appended to writeToParcel must be read after this
        // line.
        this.options = in.createTypedArrayList(OptionJson.CREATOR);
    }

    /**
     * Parcel APIs such as createTypedArrayList and readParcelable use this to rebuild PostJson
     * objects, including nested org_post values.
     */
    public static final Parcelable.Creator<PostJson> CREATOR = new Parcelable.Creator<PostJson>() {
        @Override
        public PostJson createFromParcel(Parcel source) {
            return new PostJson(source);
        }

        @Override
        public PostJson[] newArray(int size) {
            return new PostJson[size];
        }
    };
}
