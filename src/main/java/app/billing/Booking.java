/*
 * Holds one booking: customer, vehicle, pickup and drop-off location, schedule, and a Status whose
 * numeric code drives the state checks. The two address getters copy the flat from/to fields into
 * new Address objects. The three predicates sort status codes into in-progress, finished and
 * cancelable groups.
 */
package app.billing;

import model.Address;

import java.util.Date;

public class Booking
{
	public long id = 0;
	/**
	 * The default Status code is 15, which none of the three predicates list, so a new booking
	 * counts as neither in progress, finished nor cancelable.
	 */
	public Status status =  new Status();
	public String customerPhone = "";
	public String customer = "";
	public String vehicle = "";
	public String fromStreet = "";
	public String fromHouseNumber = "";
	public String fromCity = "";
	public double fromLatitude = 0;
	public double fromLongitude = 0;
	public String toStreet = "";
	public String toHouseNumber = "";
	public String toCity = "";
	public double toLatitude = 0;
	public double toLongitude = 0;
	public Date startDate = new Date();
	public Date endDate = new Date();
	public String comment = "";
	public String options = "";
	public String notes = "";
	public long regionId = 0;
	public String region = "";
	public String channel = "";
	public int priority = 0;
	public int version = 1;
	public boolean archived = false;
	
	public Address getFromAddress()
	{
		// A new Address is built on each call, so reassigning its fields leaves this booking
		// unchanged.
		Address bd = new Address();
		
		bd.city = this.fromCity; 
		bd.street = this.fromStreet;
		bd.houseNumber = this.fromHouseNumber;
		bd.latitude = this.fromLatitude;
		bd.longitude = this.fromLongitude;
		
		return bd;
	}
	
	public Address getToAddress()
	{
		Address bd = new Address();
		
		bd.city = this.toCity;	
		bd.street = this.toStreet;
		bd.houseNumber = this.toHouseNumber;
		bd.latitude = this.toLatitude;
		bd.longitude = this.toLongitude;
		
		return bd;
	}
	
	public boolean isInProgress()
	{
		// Codes 2, 3, 4, 5, 11, 12 and 14 mean in progress; no code is shared with isFinished or
		// isCancelable, so a booking matches at most one group.
		if (this.status.code == 2 ||
			this.status.code == 3 ||
			this.status.code == 11 ||
			this.status.code == 4 ||
			this.status.code == 5 ||
			this.status.code == 12 ||
			this.status.code == 14)
			return true;
		
		return false;
	}

	public boolean isFinished()
	{
		if (this.status.code == 6 ||
			this.status.code == 10 ||
			this.status.code == 13 ||
			this.status.code == 9 ||
			this.status.code == 8 ||
			this.status.code == 7)
			return true;
		
		return false;
	}
	
	public boolean isCancelable()
	{
		// Only codes 1 and 16 allow cancelling; e.g. code 2 is in progress and returns false here.
		if (this.status.code == 1 ||
			this.status.code == 16)
			return true;
		
		return false;
	}
	
	@Override
	public boolean equals(Object other)
	{
		Booking  bk = (Booking)other;
		// Leaves out regionId and version, so bookings differing only in those are equal; status
		// is compared by its code alone.
		return this.id == bk.id &&
			this.status.equals(bk.status) &&
			this.customerPhone.equals(bk.customerPhone) &&
			this.customer.equals(bk.customer) &&
			this.vehicle.equals(bk.vehicle) && 
			this.fromStreet.equals(bk.fromStreet) &&
			this.fromHouseNumber.equals(bk.fromHouseNumber) &&
			this.fromCity.equals(bk.fromCity) && 
			this.fromLatitude == bk.fromLatitude &&
			this.fromLongitude == bk.fromLongitude &&
			this.toStreet.equals(bk.toStreet) &&
			this.toHouseNumber.equals(bk.toHouseNumber) &&
			this.toCity.equals(bk.toCity) &&
			this.toLatitude == bk.toLatitude &&
			this.toLongitude == bk.toLongitude &&
			this.startDate.equals(bk.startDate) &&
			this.endDate.equals(bk.endDate) &&
			this.comment.equals(bk.comment) &&
			this.options.equals(bk.options) &&
			this.notes.equals(bk.notes) &&
			this.region.equals(bk.region) && 
			this.channel.equals(bk.channel) &&
			this.priority == bk.priority &&
			this.archived == bk.archived;
		
	}
}
