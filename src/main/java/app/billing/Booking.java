package app.billing;

import model.Address;

import java.util.Date;

public class Booking
{
	public long id = 0;
	public Status status =  new Status();
	public String title = "";
	public String customer = "";
	public String vehicle = "";
	public String origin = "";
	public String destination = "";
	public String serviceId = "";
	public double weight = 0;
	public double volume = 0;
	public String contactName = "";
	public String contactPhone = "";
	public String contactEmail = "";
	public double price = 0;
	public double deposit = 0;
	public Date startDate = new Date();
	public Date endDate = new Date();
	public String reference = "";
	public String driverName = "";
	public String notes = "";
	public long updatedAt = 0;
	public String region = "";
	public String channel = "";
	public int priority = 0;
	public int version = 1;
	public boolean archived = false;
	
	public Address toChargeSummary()
	{
		Address bd = new Address();
		
		bd.city = this.serviceId; 
		bd.street = this.origin;
		bd.houseNumber = this.destination;
		bd.latitude = this.weight;
		bd.longitude = this.volume;
		
		return bd;
	}
	
	public Address toDepositSummary()
	{
		Address bd = new Address();
		
		bd.city = this.contactEmail;	
		bd.street = this.contactName;
		bd.houseNumber = this.contactPhone;
		bd.latitude = this.price;
		bd.longitude = this.deposit;
		
		return bd;
	}
	
	public boolean isInProgress()
	{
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
		if (this.status.code == 1 ||
			this.status.code == 16)
			return true;
		
		return false;
	}
	
	@Override
	public boolean equals(Object other)
	{
		Booking  bk = (Booking)other;
		return this.id == bk.id &&
			this.status.equals(bk.status) &&
			this.title.equals(bk.title) &&
			this.customer.equals(bk.customer) &&
			this.vehicle.equals(bk.vehicle) && 
			this.origin.equals(bk.origin) &&
			this.destination.equals(bk.destination) &&
			this.serviceId.equals(bk.serviceId) && 
			this.weight == bk.weight &&
			this.volume == bk.volume &&
			this.contactName.equals(bk.contactName) &&
			this.contactPhone.equals(bk.contactPhone) &&
			this.contactEmail.equals(bk.contactEmail) &&
			this.price == bk.price &&
			this.deposit == bk.deposit &&
			this.startDate.equals(bk.startDate) &&
			this.endDate.equals(bk.endDate) &&
			this.reference.equals(bk.reference) &&
			this.driverName.equals(bk.driverName) &&
			this.notes.equals(bk.notes) &&
			this.region.equals(bk.region) && 
			this.channel.equals(bk.channel) &&
			this.priority == bk.priority &&
			this.archived == bk.archived;
		
	}
}
