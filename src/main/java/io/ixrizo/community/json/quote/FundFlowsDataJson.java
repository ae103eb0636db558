/*
 * Wraps a single FundFlowsJson breakdown so fastjson can fill it from the flows key and Android
 * components can pass it as a Parcelable. The parcel holds only the nested object.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 币种的各种资金流入流出情况
 */

public class FundFlowsDataJson implements Parcelable {
    @JSONField(name = "flows")
    public FundFlowsJson flows;

    public FundFlowsDataJson() {
    }

    protected FundFlowsDataJson(Parcel in) {
        // Reads back the nested object that writeToParcel wrote with writeParcelable; a null flows
        // is written as null and comes back as null.
        flows = in.readParcelable(FundFlowsJson.class.getClassLoader());
    }

    public static final Creator<FundFlowsDataJson> CREATOR = new Creator<FundFlowsDataJson>() {
        @Override
        public FundFlowsDataJson createFromParcel(Parcel in) {
            return new FundFlowsDataJson(in);
        }

        @Override
        public FundFlowsDataJson[] newArray(int size) {
            return new FundFlowsDataJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(flows,flags);
    }
}
