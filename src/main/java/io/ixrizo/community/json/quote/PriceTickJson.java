/*
 * Holds a price series as raw JSON strings from price_ticks, with the tick interval and the from
 * and to timestamps. getPriceList parses those strings into PriceJson points on first use and
 * keeps the result in priceList. Only the strings and the three longs are parceled, so an
 * unparceled copy rebuilds the list on demand.
 */
package io.ixrizo.community.json.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间svg图
 */
public class PriceTickJson implements Parcelable {
    @JSONField(name = "price_ticks")
    public List<String> price_ticks;
    /**
     * Cache filled by getPriceList and left out of the parcel.
     */
    private List<PriceJson> priceList;
    /**
     * The JSON key is tick_interval, although the field is named time_interval.
     */
    @JSONField(name = "tick_interval")
    public long time_interval;
    @JSONField(name = "from_ts")
    public long from_ts;
    @JSONField(name = "to_ts")
    public long to_ts;

    public PriceTickJson() {
    }

    protected PriceTickJson(Parcel in) {
        price_ticks = in.createStringArrayList();
        time_interval = in.readLong();
        from_ts = in.readLong();
        to_ts = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(price_ticks);
        dest.writeLong(time_interval);
        dest.writeLong(from_ts);
        dest.writeLong(to_ts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<PriceJson> getPriceList() {
        // Once built, the cache is returned as is, even if price_ticks is replaced later.
        if (priceList != null) {
            return priceList;
        } else if (price_ticks != null) {
            priceList = new ArrayList<>();
            for (int i = 0; i < price_ticks.size(); i++) {
                String data = price_ticks.get(i);
                // Each tick is a JSON array string with the time at index 0 and the price at index
                // 1, so "[1600000000,10432.5]" gives time 1600000000 and price 10432.5. Text that
                // is not an array, or an array with fewer than two items, makes the call throw.
                JSONArray array = JSONArray.parseArray(data);
                PriceJson json = new PriceJson();
                json.time = array.getLong(0);
                json.price = array.getFloat(1);
                priceList.add(json);
            }
            return priceList;
        }
        // Returns null only when there are no ticks to parse; an empty price_ticks gives an empty
        // list instead.
        return null;
    }

    public static final Creator<PriceTickJson> CREATOR = new Creator<PriceTickJson>() {
        @Override
        public PriceTickJson createFromParcel(Parcel in) {
            return new PriceTickJson(in);
        }

        @Override
        public PriceTickJson[] newArray(int size) {
            return new PriceTickJson[size];
        }
    };
}
