/*
 * One chart point, a timestamp and a price, built by PriceTickJson.getPriceList and parceled as a
 * long followed by a float.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间svg点
 */

public class PriceJson implements Parcelable {

    public long time;
    public float price;

    public PriceJson() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(time);
        dest.writeFloat(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads time before price, matching writeToParcel. A long and a float differ in size, so
     * reversing one side only would corrupt both values.
     */
    protected PriceJson(Parcel in) {
        time = in.readLong();
        price = in.readFloat();
    }

    public static final Creator<PriceJson> CREATOR = new Creator<PriceJson>() {
        @Override
        public PriceJson createFromParcel(Parcel in) {
            return new PriceJson(in);
        }

        @Override
        public PriceJson[] newArray(int size) {
            return new PriceJson[size];
        }
    };
}
