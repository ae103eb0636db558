/*
 * Identifies a coin by symbol, tid, ch_name and cover. fastjson parses it, and it is parceled as
 * four strings.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class PairJson implements Parcelable {
    public PairJson() {
    }

    @JSONField(name = "symbol")
    public String symbol;

    @JSONField(name = "tid")
    public String tid;

    @JSONField(name = "ch_name")
    public String ch_name;

    @JSONField(name = "cover")
    public String cover;

    /**
     * Reads the four strings in the order writeToParcel writes them. All four are strings, so a
     * mismatch would not fail; it would put values in the wrong fields. A null field is written as
     * null and comes back as null.
     */
    protected PairJson(Parcel in) {
        symbol = in.readString();
        tid = in.readString();
        ch_name = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(tid);
        dest.writeString(ch_name);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PairJson> CREATOR = new Creator<PairJson>() {
        @Override
        public PairJson createFromParcel(Parcel in) {
            return new PairJson(in);
        }

        @Override
        public PairJson[] newArray(int size) {
            return new PairJson[size];
        }
    };
}
