/*
 * Holds a payment package of three strings plus lists of service and renewal entries, and converts
 * it to an Android Parcel and back. writeToParcel and the private Parcel constructor, reached
 * through CREATOR, must handle the fields in the same order. Both lists start empty, so the add
 * methods can append without calling a setter first.
 */
package it.velreria.app.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DM_Payment_Package implements Parcelable {
	private String id;
	private String name; 
	private String titleInterTagValue;
	
	/**
	 * The getters return these lists themselves, so anything a caller adds to a returned list
	 * changes this package.
	 */
	private ArrayList<DM_Payment_Service> services;
	private ArrayList<DM_Payment_Renewal> renewals;
	
	/**
	 * Both lists start empty here; if a setter replaces one with null, the matching add method
	 * will throw NullPointerException.
	 */
	public DM_Payment_Package()
	{
		this.services = new ArrayList<DM_Payment_Service>();
		this.renewals = new ArrayList<DM_Payment_Renewal>();
	}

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
	 * @return the titleInterTagValue
	 */
	public String getTitleInterTagValue() {
		return titleInterTagValue;
	}

	/**
	 * @param titleInterTagValue the titleInterTagValue to set
	 */
	public void setTitleInterTagValue(String titleInterTagValue) {
		this.titleInterTagValue = titleInterTagValue;
	}

	/**
	 * @return the services
	 */
	public ArrayList<DM_Payment_Service> getServices() {
		return services;
	}

	/**
	 * @param services the services to set
	 */
	public void setServices(ArrayList<DM_Payment_Service> services) {
		this.services = services;
	}
	
	public void addService(DM_Payment_Service service)
	{
		this.services.add(service);
	}

	/**
	 * @return the renewals
	 */
	public ArrayList<DM_Payment_Renewal> getRenewals() {
		return renewals;
	}

	/**
	 * @param renewals the renewals to set
	 */
	public void setRenewals(ArrayList<DM_Payment_Renewal> renewals) {
		this.renewals = renewals;
	}
	
	public void addRenewal(DM_Payment_Renewal renewal)
	{
		this.renewals.add(renewal);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, name, titleInterTagValue, services, renewals. The Parcel constructor
		// reads in exactly this order, so a new field must go in at the same position in both
		// places.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.titleInterTagValue);
		// writeList stores each element as a generic Parcel value, so each service and renewal is
		// written through its own writeToParcel.
		dest.writeList(this.services);
		dest.writeList(this.renewals);
	}
	
	
	private DM_Payment_Package(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.titleInterTagValue = source.readString();
		// This constructor does not go through the public one, so it creates the lists itself
		// before readList appends to them.
		this.services = new ArrayList<DM_Payment_Service>();
		this.renewals = new ArrayList<DM_Payment_Renewal>();
		// The class loaders let readList find each element class and rebuild the elements from the
		// parcel.
		source.readList(this.services, DM_Payment_Service.class.getClassLoader());
		source.readList(this.renewals, DM_Payment_Renewal.class.getClassLoader());
	}
	 
	public static final Parcelable.Creator<DM_Payment_Package> CREATOR = new Parcelable.Creator<DM_Payment_Package>() {
		@Override
		public DM_Payment_Package createFromParcel(Parcel source) {
			return new DM_Payment_Package(source);
		}

		@Override
		public DM_Payment_Package[] newArray(int size) {
			return new DM_Payment_Package[size];
		}
	};
}
