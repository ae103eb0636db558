/*
 * Holds the minutes_15 list of inflow and outflow points, which fastjson reads from the key of the
 * same name, plus a USD-to-CNY rate. writeToParcel writes the list with writeTypedList and then
 * the rate, and the Parcel constructor reads them back in that order.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 币种的各种资金流入流出情况--分钟流向
 */

public class FundinutesDistributionDataJson implements Parcelable {
    @JSONField(name = "minutes_15")
    public List<FundinutesDistributionJson> minutes_15;
    @JSONField(name = "usd_cny_rate")
    public float usd_cny_rate;

    public FundinutesDistributionDataJson() {
    }

    protected FundinutesDistributionDataJson(Parcel in) {
        // Each element is rebuilt through FundinutesDistributionJson.CREATOR, so the list holds
        // new objects, not the ones that were written. A null list comes back as null.
        minutes_15 = in.createTypedArrayList(FundinutesDistributionJson.CREATOR);
        usd_cny_rate = in.readFloat();
    }

    public static final Creator<FundinutesDistributionDataJson> CREATOR = new Creator<FundinutesDistributionDataJson>() {
        @Override
        public FundinutesDistributionDataJson createFromParcel(Parcel in) {
            return new FundinutesDistributionDataJson(in);
        }

        @Override
        public FundinutesDistributionDataJson[] newArray(int size) {
            return new FundinutesDistributionDataJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(minutes_15);
        dest.writeFloat(usd_cny_rate);
    }
}
