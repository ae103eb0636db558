package io.ixrizo.community.json.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.MemberJson;

/**
 * Wraps the user object of a response as a MemberJson and makes it Parcelable, so the whole
 * wrapper can pass between Android components as one parcel.
 */
public class MemberDataJson implements Parcelable {


    @JSONField(name = "user")
    public MemberJson user;

    public MemberDataJson() {
    }

    protected MemberDataJson(Parcel in) {
        // Reads back the single parcelable that writeToParcel wrote; a null user round-trips as
        // null.
        this.user = in.readParcelable(MemberJson.class.getClassLoader());
    }

    public static final Parcelable.Creator<MemberDataJson> CREATOR = new Parcelable.Creator<MemberDataJson>() {
        @Override
        public MemberDataJson createFromParcel(Parcel in) {
            return new MemberDataJson(in);
        }

        @Override
        public MemberDataJson[] newArray(int size) {
            return new MemberDataJson[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
