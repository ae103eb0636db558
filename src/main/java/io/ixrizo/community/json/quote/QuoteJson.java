/*
 * A coin's quote: tid and symbol, price and update time, 24-hour change and turnover, market cap,
 * volumes, 24-hour high and low, rank, and two MoneyJson objects with amounts in CNY, USD and BTC.
 * fastjson fills it through the JSONField keys. writeToParcel writes all seventeen fields in
 * declaration order, nesting the two MoneyJson objects with writeParcelable.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class QuoteJson implements Parcelable {

    public QuoteJson() {
    }

    @JSONField(name = "tid")
    public String tid;

    @JSONField(name = "fromsymbol")
    public String fromsymbol;

    @JSONField(name = "price")
    public float price;

    @JSONField(name = "lastupdate")
    public long lastupdate;

    @JSONField(name = "change24hour")
    public float change24hour;

    @JSONField(name = "changepct24hour")
    public float changepct24hour;

    @JSONField(name = "turnoverpct24hour")
    public float turnoverpct24hour;

    @JSONField(name = "mktcap")
    public float mktcap;//总市值

    @JSONField(name = "totalvolume24h")
    public float totalvolume24h;//24小时成交量
    @JSONField(name = "totalvolume24hto")
    public float totalvolume24hto;//24小时成交额


    @JSONField(name = "volume24hour")
    public float volume24hour;

    /**
     * Nested MoneyJson filled from the prices key, next to the single float price.
     */
    @JSONField(name = "prices")
    public MoneyJson prices;

    @JSONField(name = "volume24hourtos")
    public MoneyJson volume24hourtos;

    @JSONField(name = "rank")
    public int rank;

    @JSONField(name = "high24hour")
    public float high24hour;//	24小时最高价

    @JSONField(name = "low24hour")
    public float low24hour;//	24小时最低价

    @JSONField(name = "volume24hourto")
    public float volume24hourto;//	24小时成交额

    /**
     * Reads the seventeen values in exactly the order writeToParcel writes them. A field added to
     * one method must be added at the same position in the other, or every later field is misread.
     */
    protected QuoteJson(Parcel in) {
        tid = in.readString();
        fromsymbol = in.readString();
        price = in.readFloat();
        lastupdate = in.readLong();
        change24hour = in.readFloat();
        changepct24hour = in.readFloat();
        turnoverpct24hour = in.readFloat();
        mktcap = in.readFloat();
        totalvolume24h = in.readFloat();
        totalvolume24hto = in.readFloat();
        volume24hour = in.readFloat();
        // readParcelable needs MoneyJson's class loader to rebuild the nested objects, and returns
        // null when null was written.
        prices = in.readParcelable(MoneyJson.class.getClassLoader());
        volume24hourtos = in.readParcelable(MoneyJson.class.getClassLoader());
        rank = in.readInt();
        high24hour = in.readFloat();
        low24hour = in.readFloat();
        volume24hourto = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(fromsymbol);
        dest.writeFloat(price);
        dest.writeLong(lastupdate);
        dest.writeFloat(change24hour);
        dest.writeFloat(changepct24hour);
        dest.writeFloat(turnoverpct24hour);
        dest.writeFloat(mktcap);
        dest.writeFloat(totalvolume24h);
        dest.writeFloat(totalvolume24hto);
        dest.writeFloat(volume24hour);
        // writeParcelable writes the nested object's class name before its fields, which is what
        // lets readParcelable rebuild it on the other side.
        dest.writeParcelable(prices,flags);
        dest.writeParcelable(volume24hourtos,flags);
        dest.writeInt(rank);
        dest.writeFloat(high24hour);
        dest.writeFloat(low24hour);
        dest.writeFloat(volume24hourto);
    }

    public static final Creator<QuoteJson> CREATOR = new Creator<QuoteJson>() {
        @Override
        public QuoteJson createFromParcel(Parcel in) {
            return new QuoteJson(in);
        }

        @Override
        public QuoteJson[] newArray(int size) {
            return new QuoteJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
