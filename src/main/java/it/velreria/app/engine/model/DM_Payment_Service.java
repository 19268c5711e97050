/*
 * Holds one payment service entry of three strings and makes it Parcelable. It writes and reads
 * id, name and interTagValue in that order.
 */
package it.velreria.app.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DM_Payment_Service implements Parcelable {
	private String id;
	private String name;
	private String interTagValue;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	

	/**
	 * @return the interTagValue
	 */
	public String getInterTagValue() {
		return interTagValue;
	}

	/**
	 * @param interTagValue the interTagValue to set
	 */
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel and CREATOR.createFromParcel both read these three strings back in this
		// order, so any field change must be made in all three places.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.interTagValue);
	}

	 private void readFromParcel(Parcel in){
			this.id = in.readString();
			this.name = in.readString();
			this.interTagValue = in.readString();
		}
	 
	 /**
	  * Reads the same sequence as CREATOR, which builds the object through its setters and does
	  * not use this constructor.
	  */
	 public DM_Payment_Service(Parcel in) {
		 this();
	     readFromParcel(in);
	 }

	 public DM_Payment_Service(){
	   super();
	 }
	
	 public static final Parcelable.Creator<DM_Payment_Service> CREATOR = new Parcelable.Creator<DM_Payment_Service>() {
			@Override
			public DM_Payment_Service createFromParcel(Parcel source) {
				// Builds the object through the setters, reading id, name and interTagValue in the
				// order writeToParcel wrote them.
				DM_Payment_Service obj = new DM_Payment_Service();
				obj.setId(source.readString());
				obj.setName(source.readString());
				obj.setInterTagValue(source.readString());
				return obj;
			}

			@Override
			public DM_Payment_Service[] newArray(int size) {
				return new DM_Payment_Service[size];
			}
		};
}
