package io.ixrizo.community.json.tagdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One row of a tag's description list ("shows"): a title and its content, which may be a link.
 * stype picks the row layout: 1 the common one-line row, 2 the multi-line text row.
 */
public class ShowJson implements Parcelable {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "stype")
    public int stype;

    public ShowJson() {
    }

    protected ShowJson(Parcel in) {
        title = in.readString();
        content = in.readString();
        stype = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(stype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShowJson> CREATOR = new Creator<ShowJson>() {
        @Override
        public ShowJson createFromParcel(Parcel in) {
            return new ShowJson(in);
        }

        @Override
        public ShowJson[] newArray(int size) {
            return new ShowJson[size];
        }
    };
}
