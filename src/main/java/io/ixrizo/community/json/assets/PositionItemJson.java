/*
 * Describes a single holding of a position at one place, and can be rebuilt by fastjson from JSON
 * or carried between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order and the Parcel constructor reads them back in that same order through CREATOR. The
 * two sequences must stay in step: adding, removing or reordering a field in only one of them
 * shifts every later read.
 */
package io.ixrizo.community.json.assets;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.quote.MoneyJson;

public class PositionItemJson implements Parcelable {

	@JSONField(name = "place_tid")
	public String place_tid;
	@JSONField(name = "place_ttype")
	public int place_ttype;
	@JSONField(name = "place")
	public BaseTagJson place;
	@JSONField(name = "balance")
	public double balance;
	@JSONField(name = "cost")
	public double cost;
	@JSONField(name = "cost_symbol")
	public String cost_symbol;
	@JSONField(name = "change")
	public double change;
	@JSONField(name = "changepct")
	public double changepct;
	@JSONField(name = "changeday")
	public double changeday;
	@JSONField(name = "changepctday")
	public double changepctday;
	@JSONField(name = "values")
	public MoneyJson values;
	@JSONField(name = "ratio")
	public float ratio;
	@JSONField(name = "time")
	public long time;
	@JSONField(name = "remark")
	public String remark;

	public PositionItemJson() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Primitives and strings are
	 * read positionally, so a mismatch in order silently corrupts the values that follow rather
	 * than failing.
	 */
	protected PositionItemJson(Parcel in) {
		place_tid = in.readString();
		place_ttype = in.readInt();
		// Passes the class's loader so the nested Parcelable can be instantiated. A null written
		// by writeParcelable comes back as null here.
		place = in.readParcelable(BaseTagJson.class.getClassLoader());
		balance = in.readDouble();
		cost = in.readDouble();
		cost_symbol = in.readString();
		change = in.readDouble();
		changepct = in.readDouble();
		changeday = in.readDouble();
		changepctday = in.readDouble();
		values = in.readParcelable(MoneyJson.class.getClassLoader());
		ratio = in.readFloat();
		time = in.readLong();
		remark = in.readString();
	}

	/**
	 * The Android framework looks up this static field by the name CREATOR when it unparcels the
	 * class, including when PositionJson reads its items list.
	 */
	public static final Creator<PositionItemJson> CREATOR = new Creator<PositionItemJson>() {
		@Override
		public PositionItemJson createFromParcel(Parcel in) {
			return new PositionItemJson(in);
		}

		@Override
		public PositionItemJson[] newArray(int size) {
			return new PositionItemJson[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the same order that the Parcel constructor reads. The flags are passed on to the
	 * nested place and values objects.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(place_tid);
		dest.writeInt(place_ttype);
		// writeParcelable records a null place as a null marker, so a missing tag still
		// round-trips as null.
		dest.writeParcelable(place, flags);
		dest.writeDouble(balance);
		dest.writeDouble(cost);
		dest.writeString(cost_symbol);
		dest.writeDouble(change);
		dest.writeDouble(changepct);
		dest.writeDouble(changeday);
		dest.writeDouble(changepctday);
		dest.writeParcelable(values, flags);
		dest.writeFloat(ratio);
		dest.writeLong(time);
		dest.writeString(remark);
	}
}
