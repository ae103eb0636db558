/*
 * Binds one withdrawal record with fastjson and also passes it between Android components as a
 * Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which must read values
 * in exactly the order writeToParcel writes them.
 */
package io.ixrizo.community.json.airdrop;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class WithdrawHistoryJson implements Parcelable {
	@JSONField(name = "withdraw_id")
	public String withdraw_id;

	@JSONField(name = "status")
	public int status;

	@JSONField(name = "wid")
	public String wid;

	@JSONField(name = "withdraw_address")
	public String withdraw_address;

	@JSONField(name = "withdraw_coin_num")
	public String withdraw_coin_num;

	@JSONField(name = "withdraw_actual_coin_num")
	public String withdraw_actual_coin_num;

	@JSONField(name = "withdraw_service_coin_num")
	public String withdraw_service_coin_num;

	@JSONField(name = "withdraw_trade_id")
	public String withdraw_trade_id;

	@JSONField(name = "ct")
	public int ct;

	@JSONField(name = "ft")
	public int ft;

	@JSONField(name = "cname")
	public String cname;

	@JSONField(name = "reason")
	public String reason;

	/**
	 * Android's Parcelable contract looks up this static CREATOR to rebuild instances and arrays.
	 */
	public static final Creator<WithdrawHistoryJson> CREATOR = new Creator<WithdrawHistoryJson>() {
		@Override
		public WithdrawHistoryJson createFromParcel(Parcel source) {
			return new WithdrawHistoryJson(source);
		}

		@Override
		public WithdrawHistoryJson[] newArray(int size) {
			return new WithdrawHistoryJson[size];
		}
	};

	public WithdrawHistoryJson() {
	}

	/**
	 * Reads 9 strings and 3 ints in the same sequence writeToParcel writes them; adding a field
	 * means adding it at the same position in both, or later fields are read from the wrong
	 * offsets.
	 */
	public WithdrawHistoryJson(Parcel in) {
		withdraw_id = in.readString();
		status = in.readInt();
		wid = in.readString();
		withdraw_address = in.readString();
		withdraw_coin_num = in.readString();
		withdraw_actual_coin_num = in.readString();
		withdraw_service_coin_num = in.readString();
		withdraw_trade_id = in.readString();
		ct = in.readInt();
		ft = in.readInt();
		cname = in.readString();
		reason = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(withdraw_id);
		dest.writeInt(status);
		dest.writeString(wid);
		dest.writeString(withdraw_address);
		dest.writeString(withdraw_coin_num);
		dest.writeString(withdraw_actual_coin_num);
		dest.writeString(withdraw_service_coin_num);
		dest.writeString(withdraw_trade_id);
		dest.writeInt(ct);
		dest.writeInt(ft);
		dest.writeString(cname);
		dest.writeString(reason);
	}
}
