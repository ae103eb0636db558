/*
 * Describes one trading pair: an id, an exchange, source and target coins, a quote and flags.
 * fastjson fills it from JSON, and Android Parcelable support lets it be passed between
 * components. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;

public class QuotePairJson implements Parcelable{

    @JSONField(name = "xch_pair_id")
    public String xch_pair_id;
    @JSONField(name = "exchange")
    public BaseTagJson exchange;
    @JSONField(name = "from_coin")
    public PairJson from_coin;
    @JSONField(name = "to_coin")
    public PairJson to_coin;
    @JSONField(name = "is_top")
    public boolean is_top;
    @JSONField(name = "quote")
    public QuoteJson quote;
    @JSONField(name = "has_kline")
    public int has_kline;
    /**
     * No JSONField annotation, but it is still written to and read from the Parcel.
     */
    public int type;
    @JSONField(name = "in_portfolio")
    public boolean in_portfolio;

    /**
     * Rebuilds the object from a Parcel in the exact order used by writeToParcel. Reordering
     * either side makes every later field read the wrong bytes.
     */
    protected QuotePairJson(Parcel in) {
        xch_pair_id = in.readString();
        exchange = in.readParcelable(BaseTagJson.class.getClassLoader());
        from_coin = in.readParcelable(PairJson.class.getClassLoader());
        to_coin = in.readParcelable(PairJson.class.getClassLoader());
        quote = in.readParcelable(QuoteJson.class.getClassLoader());
        // Each boolean is stored as one byte, 1 for true and 0 for false. in_portfolio comes
        // before is_top in the stream, unlike the declaration order.
        in_portfolio = in.readByte() != 0;
        is_top = in.readByte() != 0;
        has_kline = in.readInt();
        type = in.readInt();
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<QuotePairJson> CREATOR = new Creator<QuotePairJson>() {
        @Override
        public QuotePairJson createFromParcel(Parcel in) {
            return new QuotePairJson(in);
        }

        @Override
        public QuotePairJson[] newArray(int size) {
            return new QuotePairJson[size];
        }
    };

    /**
     * fastjson needs a no-argument constructor, because the Parcel constructor is protected.
     */
    public QuotePairJson() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(xch_pair_id);
        dest.writeParcelable(exchange, flags);
        dest.writeParcelable(from_coin, flags);
        dest.writeParcelable(to_coin, flags);
        dest.writeParcelable(quote, flags);
        dest.writeByte((byte) (in_portfolio?1:0));
        dest.writeByte((byte) (is_top?1:0));
        dest.writeInt(has_kline);
        dest.writeInt(type);
    }
}
