/*
 * Describes one position in a portfolio: a tag, its value and gains, and a list of
 * PositionItemJson entries. fastjson fills it by field name, and it round-trips through a Parcel
 * via the matching constructor and writeToParcel. compareTo lets a list of positions be sorted by
 * ratio, largest first.
 */
package io.ixrizo.community.json.assets;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.quote.MoneyJson;

import java.util.List;

/**
 * Comparable is raw, so compareTo accepts any Object. Passing anything other than a PositionJson
 * throws ClassCastException.
 */
public class PositionJson implements Parcelable, Comparable {
	@JSONField(name = "tid")
	public String tid;
	@JSONField(name = "tag")
	public BaseTagJson tag;
	@JSONField(name = "balance")
	public double balance;
	@JSONField(name = "values")
	public MoneyJson values;
	@JSONField(name = "cost")
	public double cost;
	@JSONField(name = "change")
	public double change;
	@JSONField(name = "changepct")
	public double changepct;
	@JSONField(name = "changeday")
	public double changeday;
	@JSONField(name = "changepctday")
	public double changepctday;
	@JSONField(name = "ratio")
	public float ratio;
	@JSONField(name = "ct")
	public long ct;
	@JSONField(name = "ut")
	public long ut;
	@JSONField(name = "items")
	public List<PositionItemJson> items;

	public PositionJson() {
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them, with items last.
	 */
	protected PositionJson(Parcel in) {
		tid = in.readString();
		tag = in.readParcelable(BaseTagJson.class.getClassLoader());
		balance = in.readDouble();
		values = in.readParcelable(MoneyJson.class.getClassLoader());
		cost = in.readDouble();
		change = in.readDouble();
		changepct = in.readDouble();
		changeday = in.readDouble();
		changepctday = in.readDouble();
		ratio = in.readFloat();
		ct = in.readLong();
		ut = in.readLong();
		// Pairs with writeTypedList and uses PositionItemJson.CREATOR to build each element. A
		// null list written by writeTypedList comes back as null rather than as an empty list.
		items = in.createTypedArrayList(PositionItemJson.CREATOR);
	}

	public static final Creator<PositionJson> CREATOR = new Creator<PositionJson>() {
		@Override
		public PositionJson createFromParcel(Parcel in) {
			return new PositionJson(in);
		}

		@Override
		public PositionJson[] newArray(int size) {
			return new PositionJson[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tid);
		dest.writeParcelable(tag, flags);
		dest.writeDouble(balance);
		dest.writeParcelable(values, flags);
		dest.writeDouble(cost);
		dest.writeDouble(change);
		dest.writeDouble(changepct);
		dest.writeDouble(changeday);
		dest.writeDouble(changepctday);
		dest.writeFloat(ratio);
		dest.writeLong(ct);
		dest.writeLong(ut);
		// Writes a length followed by each item through the item's own writeToParcel. A null list
		// is written as a length of -1.
		dest.writeTypedList(items);
	}

	/**
	 * Sorts in descending order of ratio by swapping the arguments to Float.compare. For example,
	 * if this.ratio is 0.3 and o.ratio is 0.1, compare(0.1, 0.3) is negative, so this position
	 * comes first. A NaN ratio counts as the largest value and sorts to the front.
	 */
	@Override
	public int compareTo(@NonNull Object o) {
		PositionJson positionJson = (PositionJson) o;
		return Float.compare(positionJson.ratio, ratio);
	}
}
