/*
 * Holds one option with its text, a like count and a liked flag. fastjson maps it from the
 * annotated keys. It is parceled through writeToParcel and the matching protected constructor that
 * CREATOR calls. The parcel carries opid, text, likes and liked in that order, so both sides must
 * change together.
 */
package io.ixrizo.community.json.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class OptionJson implements Parcelable {

    /**
     * opid : 12421
     * pid : 12421
     * likes : 12421
     * liked : true
     */

    @JSONField(name = "opid")
    public String opid;
    public String pid;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "likes")
    public int likes;
    @JSONField(name = "liked")
    public boolean liked;

    public OptionJson() {

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.opid);
        dest.writeString(this.text);
        dest.writeInt(this.likes);
        // The boolean is written as one byte, 1 or 0. The constructor maps any nonzero byte back
        // to true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
    }

    protected OptionJson(Parcel in) {
        this.opid = in.readString();
        this.text = in.readString();
        this.likes = in.readInt();
        this.liked = in.readByte() != 0;
    }

    public static final Creator<OptionJson> CREATOR = new Creator<OptionJson>() {
        @Override
        public OptionJson createFromParcel(Parcel in) {
            return new OptionJson(in);
        }

        @Override
        public OptionJson[] newArray(int size) {
            return new OptionJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
