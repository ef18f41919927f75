/*
 * Holds a single double amount and carries it across Android Parcel boundaries; writeToParcel and
 * the Parcel constructor, reached through CREATOR, must write and read that one double.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Balance implements Parcelable {
	public double value = 0;
	
	public Balance()
	{
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		Balance  bal = (Balance)other;
		
		// Uses exact double equality, so amounts that differ only by rounding compare unequal.
		return this.value == bal.value;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeDouble(this.value);
	}
	
    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel source) {
        	return new Balance(source);
        }
        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };
	
    public Balance(Parcel in) 
    {
    	this.value = in.readDouble();
    }
}
