/*
 * A single large deal with its side, USD price, USD and BTC amounts and a timestamp. The fields
 * have no JSONField annotations, so fastjson binds them by name.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 币种的各种资金流入流出情况--巨额交易
 */

public class FundHugeDealsJson implements Parcelable {
    public int type;//交易类型 1为买 -1为卖
    public float usd_price;//交易钱
    public float usd_count;//交易币数量乘以单价usd
    public float btc_count;//交易币数量乘以btc价
    public long time;//时间

    public FundHugeDealsJson() {
    }

    /**
     * Reads an int, three floats and a long, the same order writeToParcel uses. The long comes
     * last on both sides, so moving it on only one side would corrupt the values around it.
     */
    protected FundHugeDealsJson(Parcel in) {
        type = in.readInt();
        usd_price = in.readFloat();
        usd_count = in.readFloat();
        btc_count = in.readFloat();
        time = in.readLong();
    }

    public static final Creator<FundHugeDealsJson> CREATOR = new Creator<FundHugeDealsJson>() {
        @Override
        public FundHugeDealsJson createFromParcel(Parcel in) {
            return new FundHugeDealsJson(in);
        }

        @Override
        public FundHugeDealsJson[] newArray(int size) {
            return new FundHugeDealsJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeFloat(usd_price);
        dest.writeFloat(usd_count);
        dest.writeFloat(btc_count);
        dest.writeLong(time);
    }
}
