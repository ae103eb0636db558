/*
 * Wraps one list entry for fastjson and for Parcel passing. Each entry holds content_type and
 * ttype codes, a nested tag record and a nested member record.
 */
package io.ixrizo.community.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RecListJson implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    public RecListJson() {
    }

    @JSONField(name = "content_type")
    public int content_type;

    /**
     * tag
     */
    @JSONField(name = "tag")
    public BaseTagJson tag;

    /**
     * user
     */
    @JSONField(name = "user")
    public MemberJson user;

    @JSONField(name = "ttype")
    public int ttype;


    /**
     * Reads the two ints and two nested objects in writeToParcel's order; each nested object is
     * loaded through its own class loader and may come back null.
     */
    protected RecListJson(Parcel in) {
        content_type = in.readInt();
        tag = in.readParcelable(BaseTagJson.class.getClassLoader());
        user = in.readParcelable(MemberJson.class.getClassLoader());
        ttype = in.readInt();
    }

    public static final Creator<RecListJson> CREATOR = new Creator<RecListJson>() {
        @Override
        public RecListJson createFromParcel(Parcel in) {
            return new RecListJson(in);
        }

        @Override
        public RecListJson[] newArray(int size) {
            return new RecListJson[size];
        }
    };

    /**
     * writeParcelable records the nested object's class name before its fields, so a null tag or
     * user is written as such and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(content_type);
        dest.writeParcelable(tag, flags);
        dest.writeParcelable(user, flags);
        dest.writeInt(ttype);
    }
}
