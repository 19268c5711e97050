/*
 * Holds one renewal option of a payment package, its identifying strings and the pay modes it
 * accepts, and carries it through a Parcel. The six strings are written and read in the same
 * order, followed by the pay mode list.
 */
package it.velreria.app.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DM_Payment_Renewal implements Parcelable {
	private String id;
	private String code;
	private String title;
	private String value;
	private String valueType;
	private String amount;
	/**
	 * Starts empty so addPaymode and the parcel reader can append to it; getPaymodes returns this
	 * live list.
	 */
	private ArrayList<DM_Payment_Paymode> paymodes = new ArrayList<DM_Payment_Paymode>();

	public DM_Payment_Renewal(String id, String code, String title, String value, String valueType, String amount) {
		this.id = id;
		this.code = code;
		this.title = title;
		this.value = value;
		this.valueType = valueType;
		this.amount = amount;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getValueType() {
		return valueType;
	}

	public String getAmount() {
		return amount;
	}

	public ArrayList<DM_Payment_Paymode> getPaymodes() {
		return paymodes;
	}

	public void addPaymode(DM_Payment_Paymode paymode) {
		this.paymodes.add(paymode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.code);
		dest.writeString(this.title);
		dest.writeString(this.value);
		dest.writeString(this.valueType);
		dest.writeString(this.amount);
		// writeList stores each DM_Payment_Paymode as a Parcelable value, so reading it back needs
		// a class loader that can find its CREATOR.
		dest.writeList(this.paymodes);
	}

	public static final Parcelable.Creator<DM_Payment_Renewal> CREATOR = new Parcelable.Creator<DM_Payment_Renewal>() {
		@Override
		public DM_Payment_Renewal createFromParcel(Parcel source) {
			DM_Payment_Renewal obj = new DM_Payment_Renewal(source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString());
			// readList appends into the list the new object already holds, after the six strings
			// have been read in write order.
			source.readList(obj.paymodes, DM_Payment_Paymode.class.getClassLoader());
			return obj;
		}

		@Override
		public DM_Payment_Renewal[] newArray(int size) {
			return new DM_Payment_Renewal[size];
		}
	};
}
