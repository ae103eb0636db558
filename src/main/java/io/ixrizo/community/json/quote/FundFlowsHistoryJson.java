/*
 * One row of fund-flow history, with outflow, inflow, net and average USD amounts, a timestamp, a
 * rate and a day count. fastjson parses it, and it is parcelable. The fields are declared after
 * the methods, but the parcel order follows their declaration order: four floats, a long, a float
 * and an int.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 币种的各种资金流入流出情况--历史流向
 */

public class FundFlowsHistoryJson implements Parcelable {
    public FundFlowsHistoryJson() {
    }

    /**
     * Reads seven values in exactly the order writeToParcel writes them. Reordering either side
     * without the other shifts every later read, so later fields get the wrong values, and the
     * long time slot no longer lines up.
     */
    protected FundFlowsHistoryJson(Parcel in) {
        outflow_usd = in.readFloat();
        inflow_usd = in.readFloat();
        pure_inflow_usd = in.readFloat();
        avg_usd = in.readFloat();
        time = in.readLong();
        increase_rate = in.readFloat();
        day_count = in.readInt();
    }

    public static final Creator<FundFlowsHistoryJson> CREATOR = new Creator<FundFlowsHistoryJson>() {
        @Override
        public FundFlowsHistoryJson createFromParcel(Parcel in) {
            return new FundFlowsHistoryJson(in);
        }

        @Override
        public FundFlowsHistoryJson[] newArray(int size) {
            return new FundFlowsHistoryJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(outflow_usd);
        dest.writeFloat(inflow_usd);
        dest.writeFloat(pure_inflow_usd);
        dest.writeFloat(avg_usd);
        dest.writeLong(time);
        dest.writeFloat(increase_rate);
        dest.writeInt(day_count);
    }

    @JSONField(name = "outflow_usd")
    public float outflow_usd;//流出资金
    @JSONField(name = "inflow_usd")
    public float inflow_usd;//流入资金
    @JSONField(name = "pure_inflow_usd")
    public float pure_inflow_usd;//净流入金额
    @JSONField(name = "avg_usd")
    public float avg_usd;//平均资金流向
    @JSONField(name = "time")
    public long time;//时间
    @JSONField(name = "increase_rate")
    public float increase_rate;
    @JSONField(name = "day_count")
    public int day_count;//天数
}
