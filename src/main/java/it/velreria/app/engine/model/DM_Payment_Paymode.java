/*
 * Immutable pay mode of a renewal, a code and a currency, that can travel in a Parcel and so fits
 * in Intents and Bundles.
 */
package it.velreria.app.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DM_Payment_Paymode implements Parcelable {
	private String code;
	private String currency;

	public DM_Payment_Paymode(String code, String currency) {
		this.code = code;
		this.currency = currency;
	}

	public String getCode() {
		return code;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code);
		dest.writeString(this.currency);
	}

	public static final Parcelable.Creator<DM_Payment_Paymode> CREATOR = new Parcelable.Creator<DM_Payment_Paymode>() {
		@Override
		public DM_Payment_Paymode createFromParcel(Parcel source) {
			// Arguments are evaluated left to right, so the first readString fills code and the
			// second fills currency, matching the write order.
			return new DM_Payment_Paymode(source.readString(), source.readString());
		}

		@Override
		public DM_Payment_Paymode[] newArray(int size) {
			return new DM_Payment_Paymode[size];
		}
	};
}
