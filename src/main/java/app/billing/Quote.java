/*
 * Holds one quote entry with a position, a day count and contact text. Entries are compared field
 * by field and passed between Android components as a Parcel. writeToParcel and the Parcel
 * constructor handle the eight fields in the same order, which CREATOR relies on.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Quote implements Parcelable {
	public int index = 0;	
	public String name = new String("");	
	public String category = new String("");
	public String description = new String("");
	public double latitude = 0;
	public double longitude = 0;
	public int days = 0;
	public String phone = new String("");
	
	public Quote()
	{
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		Quote  quote= (Quote)other;

		// Coordinates use exact double equality. Phone is the only field compared null-aware, so a
		// null phone matches only another null phone.
		return this.index == quote.index && 
			this.name.equals(quote.name) &&
			this.category.equals(quote.category) &&
			this.description.equals(quote.description) &&
			this.latitude == quote.latitude &&
			this.longitude == quote.longitude &&
			this.days == quote.days &&
			(this.phone == null ? quote.phone == null : this.phone.equals(quote.phone));
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(this.index);
		dest.writeString(this.name);
		dest.writeString(this.category);
		dest.writeString(this.description);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeInt(this.days);
		dest.writeString(this.phone);
	}
	
    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel source) {
        	return new Quote(source);
        }
        
        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };
	
    public Quote(Parcel in) 
    {
    	this.index = in.readInt();
    	this.name = in.readString();
    	this.category = in.readString();
    	this.description = in.readString();
    	this.latitude = in.readDouble();
    	this.longitude = in.readDouble();
    	this.days = in.readInt();
    	// A phone written as null comes back as null here, a case that equals handles.
    	this.phone = in.readString();
    }
}
