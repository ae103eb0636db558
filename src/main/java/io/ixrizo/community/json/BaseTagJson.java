/*
 * Holds one tag record as fastjson fills it from the JSON keys named in each @JSONField, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * walk the same fields in the same order. Booleans travel as one byte, quote and price_ticks go
 * through writeParcelable, and the member, bartender and coin lists go as typed lists rebuilt with
 * each element type's CREATOR. The local type field takes no part in either path.
 */
package io.ixrizo.community.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.member.BartenderJson;
import io.ixrizo.community.json.quote.PairJson;
import io.ixrizo.community.json.quote.PriceTickJson;
import io.ixrizo.community.json.quote.QuoteJson;

import java.util.List;

public class BaseTagJson implements Parcelable {

    /**
     * Returns 0, so the object is marked as having no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * fastjson builds the object through this empty constructor and then sets the annotated
     * fields.
     */
    public BaseTagJson() {
    }

    @JSONField(name = "tid")
    public String tid;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "post_num")
    public int post_num;

    @JSONField(name = "uid")
    public String uid;

    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "nick")
    public String nick;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "ttype")
    public int ttype;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "favor_num")
    public int favor_num;

    @JSONField(name = "favored")
    public boolean favored;

    @JSONField(name = "intro")
    public String intro;

    @JSONField(name = "new_pnum")
    public int new_pnum;

    @JSONField(name = "last_post_desc")
    public String last_post_desc;


    @JSONField(name = "is_top")
    public boolean is_top;

    @JSONField(name = "crt_favored_users")
    public List<MemberJson> crt_favored_users;

    @JSONField(name = "quote")
    public QuoteJson quote;

    @JSONField(name = "price_ticks")
    public PriceTickJson price_ticks;

    @JSONField(name = "ch_name")
    public String ch_name;

    @JSONField(name = "en_name")
    public String en_name;

    @JSONField(name = "in_portfolio")
    public boolean in_portfolio;

    /**
     * 是否可以申请成为酒保
     */
    @JSONField(name = "can_apply_bartender")
    public boolean can_apply_bartender;

    /**
     * 酒保
     */
    @JSONField(name = "bartenders")
    public List<BartenderJson> bartenders;

    @JSONField(name = "to_coins")
    public List<PairJson> to_coins;

    /**
     * Row kind in a topic list (101: first hot topic under its title); set on the device, not kept
     * in the Parcel.
     */
    public int type;


    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, dropping or reordering a
     * field on one side without the other shifts every later read and corrupts the object.
     */
    protected BaseTagJson(Parcel in) {
        tid = in.readString();
        name = in.readString();
        cover = in.readString();
        post_num = in.readInt();
        uid = in.readString();
        avatar = in.readString();
        nick = in.readString();
        status = in.readInt();
        ttype = in.readInt();
        desc = in.readString();
        favor_num = in.readInt();
        // A boolean comes back true for any non-zero byte, matching the 1 or 0 written.
        favored = in.readByte() != 0;
        intro = in.readString();
        new_pnum = in.readInt();
        last_post_desc = in.readString();
        is_top = in.readByte() != 0;
        // Each list is rebuilt with its element type's CREATOR; a list written as null comes back
        // null, not empty.
        crt_favored_users = in.createTypedArrayList(MemberJson.CREATOR);
        // Nested objects are read with their own class loader so the Parcel can load the class
        // named in the stream; a null written earlier reads back as null.
        quote = in.readParcelable(QuoteJson.class.getClassLoader());
        price_ticks = in.readParcelable(PriceTickJson.class.getClassLoader());
        ch_name = in.readString();
        en_name = in.readString();
        in_portfolio = in.readByte() != 0;
        can_apply_bartender  = in.readByte() != 0;
        bartenders = in.createTypedArrayList(BartenderJson.CREATOR);
        to_coins = in.createTypedArrayList(PairJson.CREATOR);
    }

    /**
     * Lets Parcel and Intent extras rebuild a BaseTagJson; it always creates the base class, so a
     * subclass instance comes back as a plain BaseTagJson.
     */
    public static final Creator<BaseTagJson> CREATOR = new Creator<BaseTagJson>() {
        @Override
        public BaseTagJson createFromParcel(Parcel in) {
            return new BaseTagJson(in);
        }

        @Override
        public BaseTagJson[] newArray(int size) {
            return new BaseTagJson[size];
        }
    };

    /**
     * Writes fields in the fixed order the Parcel constructor expects; type is not written, so
     * after a round trip it is 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(post_num);
        dest.writeString(uid);
        dest.writeString(avatar);
        dest.writeString(nick);
        dest.writeInt(status);
        dest.writeInt(ttype);
        dest.writeString(desc);
        dest.writeInt(favor_num);
        // Booleans go out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (favored ? 1 : 0));
        dest.writeString(intro);
        dest.writeInt(new_pnum);
        dest.writeString(last_post_desc);
        dest.writeByte((byte) (is_top ? 1 : 0));
        // A typed list stores its length and then each element without a class name, which is why
        // the reader must name MemberJson.CREATOR; a null list is written as length -1.
        dest.writeTypedList(crt_favored_users);
        dest.writeParcelable(quote, flags);
        dest.writeParcelable(price_ticks, flags);
        dest.writeString(ch_name);
        dest.writeString(en_name);
        dest.writeByte((byte) (in_portfolio ? 1 : 0));
        dest.writeByte((byte) (can_apply_bartender ? 1 : 0));
        dest.writeTypedList(bartenders);
        dest.writeTypedList(to_coins);
    }
}
