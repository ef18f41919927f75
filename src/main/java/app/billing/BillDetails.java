/*
 * Builds a bill record from a JSON string plus a token, unpacking the JSON into typed fields at
 * construction, and passes the record between Android components as a Parcel. The parcel carries
 * both the raw JSON and the decoded fields, and the Parcel constructor restores them without
 * decoding the JSON again, so its read order must match writeToParcel exactly.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.DateHelper;

import java.util.Date;

import org.json.JSONObject;

public class BillDetails implements Parcelable {
	
	public String json = "";
	public String token = "";
	public int type = 0;
	public String billNumber = "";
	public Date created = new Date();
	public Date pickupDate = new Date();
	public double price = 0;
	public String hash = "";
	public String currency = "";
	
	public BillDetails(String json, String token)
	{
		this.json = json;
		this.token = token;
		
		this.decodeData();
	}
	
	public void decodeData()
	{
		// Fields are filled one at a time, so a missing key or bad value stops decoding there:
		// fields already set keep their decoded values, the rest keep their defaults, and the
		// error is only logged.
		try
		{
			//decode the json 
			JSONObject obj = new JSONObject(this.json);
			
			this.type = obj.getInt("type");
			this.billNumber = obj.getString("billNumber");
			this.created = DateHelper.parseDate(obj.getString("created"), "yyyy-MM-dd");
			this.pickupDate = DateHelper.parseDate(obj.getString("pickupDate"), "yyyy-MM-dd");
			this.price = obj.getDouble("price");
			this.hash = obj.getString("hash");
			// Currency is kept lowercase, e.g. "EUR" becomes "eur".
			this.currency = obj.getString("currency").toLowerCase();
		}
		catch (Exception e)
		{
			android.util.Log.d("BillDetails", "decodeData json error: " + e.getMessage());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(this.json);
		dest.writeString(this.token);
		dest.writeInt(this.type);
		dest.writeString(this.billNumber);
		dest.writeDouble(this.price);
		dest.writeString(this.hash);
		dest.writeString(this.currency);
		// Dates go last as Serializable objects, and the Parcel constructor reads them back from
		// this same position.
		dest.writeSerializable(this.created);
		dest.writeSerializable(this.pickupDate);
	}
	
    public static final Creator<BillDetails> CREATOR = new Creator<BillDetails>() {
        @Override
        public BillDetails createFromParcel(Parcel source) {
        	return new BillDetails(source);
        }
        @Override
        public BillDetails[] newArray(int size) {
            return new BillDetails[size];
        }
    };
	
    protected BillDetails(Parcel in) 
    {
    	this.json = in.readString();
    	this.token = in.readString();
    	this.type = in.readInt();
    	this.billNumber = in.readString();
    	this.price = in.readDouble();
    	this.hash = in.readString();
    	this.currency = in.readString();
    	this.created = (Date) in.readSerializable();
    	this.pickupDate = (Date) in.readSerializable();
    }
}
