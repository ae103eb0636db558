/*
 * Holds a pairing of a uid and a tid with the matching user info, tag and status; fastjson fills
 * it from JSON, and Android can pass it through a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order. CREATOR is what the framework calls to rebuild
 * instances and arrays.
 */
package io.ixrizo.community.json.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.MemberJson;

public class BartenderJson implements Parcelable {
    @JSONField(name = "uid")
    public String uid;
    @JSONField(name = "tid")
    public String tid;
    @JSONField(name = "user_info")
    public MemberJson user;
    @JSONField(name = "tag")
    public BaseTagJson tag;
    @JSONField(name = "status")
    public int status;

    /**
     * No-arg constructor fastjson can use to create the object before setting its fields.
     */
    public BartenderJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (uid, tid, user, tag, status) must match the reads in the Parcel
        // constructor, or values land in the wrong fields.
        dest.writeString(this.uid);
        dest.writeString(this.tid);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.tag, flags);
        dest.writeInt(this.status);
    }

    protected BartenderJson(Parcel in) {
        this.uid = in.readString();
        this.tid = in.readString();
        // Each nested object is rebuilt with its own class's loader; a null user or tag that was
        // written comes back as null.
        this.user = in.readParcelable(MemberJson.class.getClassLoader());
        this.tag = in.readParcelable(BaseTagJson.class.getClassLoader());
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<BartenderJson> CREATOR = new Parcelable.Creator<BartenderJson>() {
        @Override
        public BartenderJson createFromParcel(Parcel source) {
            return new BartenderJson(source);
        }

        @Override
        public BartenderJson[] newArray(int size) {
            return new BartenderJson[size];
        }
    };
}
