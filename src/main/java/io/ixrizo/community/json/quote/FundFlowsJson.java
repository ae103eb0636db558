/*
 * Breaks a coin's fund flow into large, medium and small inflows and outflows, each with a
 * percentage share, plus a net amount and a USD-to-CNY rate. The fields carry no JSONField
 * annotations, so fastjson binds them by field name. writeToParcel writes all fourteen floats in
 * declaration order, and the Parcel constructor reads them back in that same order.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 币种的各种资金流入流出情况--大中小流向
 */

public class FundFlowsJson implements Parcelable {

    public float big_inflow;//大额流入
    public float middle_inflow;//中额流入
    public float small_inflow;//散户流入
    public float big_outflow;//大额流出
    public float middle_outflow;//中额流出
    public float small_outflow;//散户流出

    /**
     * Taken as delivered; nothing in this class derives it from the inflow and outflow fields.
     */
    public float net_inflow;//净流入金额

    public float big_inflow_percentage;//大额流入占比
    public float middle_inflow_percentage;//中额流入占比
    public float small_inflow_percentage;//散户流入占比
    public float big_outflow_percentage;//大额流出占比
    public float middle_outflow_percentage;//中额流出占比
    public float small_outflow_percentage;//散户流出占比
    /**
     * The rate goes with the amounts in the parcel, as the last of the fourteen values.
     */
    public float usd_cny_rate;


    /**
     * The fourteen reads must stay in step with the fourteen writes in writeToParcel. Because
     * every value is a float, a mismatch does not fail; it silently puts values in the wrong
     * fields. A new field must go at the same position in both methods.
     */
    protected FundFlowsJson(Parcel in) {
        big_inflow = in.readFloat();
        middle_inflow = in.readFloat();
        small_inflow = in.readFloat();
        big_outflow = in.readFloat();
        middle_outflow = in.readFloat();
        small_outflow = in.readFloat();
        net_inflow = in.readFloat();
        big_inflow_percentage = in.readFloat();
        middle_inflow_percentage = in.readFloat();
        small_inflow_percentage = in.readFloat();
        big_outflow_percentage = in.readFloat();
        middle_outflow_percentage = in.readFloat();
        small_outflow_percentage = in.readFloat();
        usd_cny_rate = in.readFloat();
    }

    public FundFlowsJson() {
    }

    public static final Creator<FundFlowsJson> CREATOR = new Creator<FundFlowsJson>() {
        @Override
        public FundFlowsJson createFromParcel(Parcel in) {
            return new FundFlowsJson(in);
        }

        @Override
        public FundFlowsJson[] newArray(int size) {
            return new FundFlowsJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(big_inflow);
        dest.writeFloat(middle_inflow);
        dest.writeFloat(small_inflow);
        dest.writeFloat(big_outflow);
        dest.writeFloat(middle_outflow);
        dest.writeFloat(small_outflow);
        dest.writeFloat(net_inflow);
        dest.writeFloat(big_inflow_percentage);
        dest.writeFloat(middle_inflow_percentage);
        dest.writeFloat(small_inflow_percentage);
        dest.writeFloat(big_outflow_percentage);
        dest.writeFloat(middle_outflow_percentage);
        dest.writeFloat(small_outflow_percentage);
        dest.writeFloat(usd_cny_rate);
    }
}
