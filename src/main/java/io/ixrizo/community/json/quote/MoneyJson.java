/*
 * One amount given in CNY, USD and BTC, bound by fastjson through upper-case keys and parceled as
 * three floats in that order.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class MoneyJson implements Parcelable {

    /**
     * Protected, so code outside this package and its subclasses cannot create an empty instance
     * with new.
     */
    protected MoneyJson() {
    }

    /**
     * Reads CNY, USD and BTC in the same order writeToParcel writes them.
     */
    protected MoneyJson(Parcel in) {
        CNY = in.readFloat();
        USD = in.readFloat();
        BTC = in.readFloat();
    }

    @JSONField(name = "CNY")
    public float CNY;//人民币

    @JSONField(name = "USD")
    public float USD;//美元

    @JSONField(name = "BTC")
    public float BTC;//比特币

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(CNY);
        dest.writeFloat(USD);
        dest.writeFloat(BTC);
    }

    public static final Creator<MoneyJson> CREATOR = new Creator<MoneyJson>() {
        @Override
        public MoneyJson createFromParcel(Parcel in) {
            return new MoneyJson(in);
        }

        @Override
        public MoneyJson[] newArray(int size) {
            return new MoneyJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
