/*
 * Parcelable value for one service's subscription status, with all fields kept as the strings
 * received. The five fields are written and read in one fixed order, id, expireDate, expired,
 * credits, creditsUsed, and any change to one side must be mirrored on the other.
 */
package it.velreria.app.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Subscription status of a service (servicesStatus): expire date, expired flag ("1"/"0") and credits.
 */
public class DM_ServiceStatus implements Parcelable {
	private String id;
	private String expireDate;
	private String expired;
	private String credits;
	private String creditsUsed;

	/**
	 * Leaves every field null; id and expireDate have no setters, so only the five-argument
	 * constructor gives them values.
	 */
	public DM_ServiceStatus() {
	}

	public DM_ServiceStatus(String id, String expireDate, String expired, String credits, String creditsUsed) {
		this.id = id;
		this.expireDate = expireDate;
		this.expired = expired;
		this.credits = credits;
		this.creditsUsed = creditsUsed;
	}

	public String getId() {
		return id;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCreditsUsed() {
		return creditsUsed;
	}

	public void setCreditsUsed(String creditsUsed) {
		this.creditsUsed = creditsUsed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.expireDate);
		dest.writeString(this.expired);
		dest.writeString(this.credits);
		dest.writeString(this.creditsUsed);
	}

	public static final Parcelable.Creator<DM_ServiceStatus> CREATOR = new Parcelable.Creator<DM_ServiceStatus>() {
		@Override
		public DM_ServiceStatus createFromParcel(Parcel source) {
			// Left-to-right argument evaluation makes each readString land in the field written at
			// the same position.
			return new DM_ServiceStatus(source.readString(), source.readString(), source.readString(), source.readString(), source.readString());
		}

		@Override
		public DM_ServiceStatus[] newArray(int size) {
			return new DM_ServiceStatus[size];
		}
	};
}
