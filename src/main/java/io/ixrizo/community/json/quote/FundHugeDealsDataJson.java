/*
 * One page of large deals for a coin: a list of FundHugeDealsJson, a USD-to-CNY rate, and the
 * paging fields cursor and has_more. fastjson parses it, and it is parceled in a fixed order:
 * list, float, string, flag byte.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 币种的各种资金流入流出情况--巨额交易
 */

public class FundHugeDealsDataJson implements Parcelable {
    @JSONField(name = "deals")
    public List<FundHugeDealsJson> deals;
    @JSONField(name = "usd_cny_rate")
    public float usd_cny_rate;
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;

    public FundHugeDealsDataJson() {
    }

    protected FundHugeDealsDataJson(Parcel in) {
        // writeTypedList writes a null deals list as a length of -1, which comes back as null
        // here; an empty list comes back as an empty list. Each element is rebuilt through
        // FundHugeDealsJson.CREATOR.
        deals = in.createTypedArrayList(FundHugeDealsJson.CREATOR);
        usd_cny_rate = in.readFloat();
        cursor = in.readString();
        has_more = in.readByte() != 0;
    }

    public static final Creator<FundHugeDealsDataJson> CREATOR = new Creator<FundHugeDealsDataJson>() {
        @Override
        public FundHugeDealsDataJson createFromParcel(Parcel in) {
            return new FundHugeDealsDataJson(in);
        }

        @Override
        public FundHugeDealsDataJson[] newArray(int size) {
            return new FundHugeDealsDataJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(deals);
        dest.writeFloat(usd_cny_rate);
        dest.writeString(cursor);
        dest.writeByte((byte) (has_more ? 1 : 0));
    }
}
