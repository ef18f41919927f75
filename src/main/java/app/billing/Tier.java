/*
 * Holds a level, a weight range and a slot count, and carries them in a Parcel. The fields have no
 * initializers, so the no-argument constructor leaves them at zero.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Tier implements Parcelable {
	
	public int level;
	public double minWeight;
	public double maxWeight;
	public int slots;
	
	public Tier()
	{
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(this.level);
		dest.writeDouble(this.minWeight);
		dest.writeDouble(this.maxWeight);
		dest.writeInt(this.slots);
	}
	
    public static final Creator<Tier> CREATOR = new Creator<Tier>() {
        @Override
        public Tier createFromParcel(Parcel source) {
        	return new Tier(source);
        }
        @Override
        public Tier[] newArray(int size) {
            return new Tier[size];
        }
    };
	
    public Tier(Parcel in) 
    {
    	// Reads in the same int, double, double, int order that writeToParcel writes.
    	this.level = in.readInt();
    	this.minWeight = in.readDouble();
    	this.maxWeight = in.readDouble();
    	this.slots = in.readInt();
    }
}
