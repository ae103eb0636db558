package io.ixrizo.community.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A medal shown beside a member's nick: its name and badge image. Carried inside MemberJson, so
 * it is Parcelable; the Parcel constructor reads in writeToParcel's order.
 */
public class MedalJson implements Parcelable {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "url")
    public String url;

    public MedalJson() {
    }

    protected MedalJson(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MedalJson> CREATOR = new Creator<MedalJson>() {
        @Override
        public MedalJson createFromParcel(Parcel in) {
            return new MedalJson(in);
        }

        @Override
        public MedalJson[] newArray(int size) {
            return new MedalJson[size];
        }
    };
}
