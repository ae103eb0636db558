/*
 * A page of fund-flow history: fastjson fills flows from the days key and sums from the sums key,
 * both lists of FundFlowsHistoryJson, along with a rate and the paging fields cursor and has_more.
 * writeToParcel writes the five fields in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 币种的各种资金流入流出情况--历史流向
 */

public class FundFlowsHistoryDataJson implements Parcelable {
    @JSONField(name = "days")
    public List<FundFlowsHistoryJson> flows;
    @JSONField(name = "sums")
    public List<FundFlowsHistoryJson> sums;
    @JSONField(name = "usd_cny_rate")
    public float usd_cny_rate;
    @JSONField(name = "cursor")
    public String cursor;
    @JSONField(name = "has_more")
    public boolean has_more;

    public FundFlowsHistoryDataJson() {
    }

    protected FundFlowsHistoryDataJson(Parcel in) {
        // The order must match writeToParcel: the two typed lists, then the float, the string and
        // the flag byte. A null list is written as a length of -1 and comes back null.
        flows = in.createTypedArrayList(FundFlowsHistoryJson.CREATOR);
        sums = in.createTypedArrayList(FundFlowsHistoryJson.CREATOR);
        usd_cny_rate = in.readFloat();
        cursor = in.readString();
        has_more = in.readByte() != 0;
    }

    public static final Creator<FundFlowsHistoryDataJson> CREATOR = new Creator<FundFlowsHistoryDataJson>() {
        @Override
        public FundFlowsHistoryDataJson createFromParcel(Parcel in) {
            return new FundFlowsHistoryDataJson(in);
        }

        @Override
        public FundFlowsHistoryDataJson[] newArray(int size) {
            return new FundFlowsHistoryDataJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(flows);
        dest.writeTypedList(sums);
        dest.writeFloat(usd_cny_rate);
        dest.writeString(cursor);
        // The boolean goes in as one byte, 1 or 0, and the constructor reads any non-zero byte
        // back as true.
        dest.writeByte((byte) (has_more ? 1 : 0));
    }
}
