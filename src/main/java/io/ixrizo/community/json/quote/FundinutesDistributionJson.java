/*
 * One point holding an inflow, an outflow and a timestamp, bound by fastjson through its field
 * names and parceled as two floats followed by a long.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 币种的各种资金流入流出情况--分钟流向
 */

public class FundinutesDistributionJson implements Parcelable {
    public float inflow;//流入
    public float outflow;//流出
    public long time;//时间，时间戳

    public FundinutesDistributionJson() {
    }

    /**
     * Reads inflow, outflow and time in the order writeToParcel writes them. Both flows are
     * floats, so swapping them on one side only would silently exchange the two values instead of
     * failing.
     */
    protected FundinutesDistributionJson(Parcel in) {
        inflow = in.readFloat();
        outflow = in.readFloat();
        time = in.readLong();
    }

    public static final Creator<FundinutesDistributionJson> CREATOR = new Creator<FundinutesDistributionJson>() {
        @Override
        public FundinutesDistributionJson createFromParcel(Parcel in) {
            return new FundinutesDistributionJson(in);
        }

        @Override
        public FundinutesDistributionJson[] newArray(int size) {
            return new FundinutesDistributionJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(inflow);
        dest.writeFloat(outflow);
        dest.writeLong(time);
    }
}
