/*
 * Describes one priced entry: a label, a rate that is either a percentage or a currency amount, a
 * separate fee, and used-versus-capacity counts. It builds display text for these, which the
 * getName, getAmountText and getDetailsText accessors pass on. The item also travels in a Parcel,
 * so the field order in writeToParcel and the Parcel constructor must match.
 */
package app.billing;

import app.ids.StringIds;

import format.Formats;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PriceItem implements Parcelable {
	
	public String label = new String("");
	public int unit = 0;
	public int kind = 0;
	public double rate = 0;
	public double amount = 0;
	public int capacity = 0;
	public int used = 0;		
	public String code = new String("");
	public String note = new String("");
	public Date validUntil = null;
	public boolean active = false;
	public boolean requiresPosition = false;
	
	public PriceItem()
	{
	}
	
	public String formatAmount(Context ctx)
	{
		// A positive fee appends a separator string and the fee, e.g. rate 5, unit 1, amount 2
		// gives "5.00% <separator> 2.00" plus the currency symbol; otherwise the result equals
		// formatRate. %.2f follows the default locale.
		if (this.amount > 0)
			return String.format("%.2f", this.rate) + ((this.unit == 1) ? "%" : Formats.currencySymbol()) + " " + ctx.getString(StringIds.feeSeparator) + " " + this.formatFee();
		else
			return String.format("%.2f", this.rate) + ((this.unit == 1) ? "%" : Formats.currencySymbol());		
	}
	
	public String formatRate()
	{
		return String.format("%.2f", this.rate) + ((this.unit == 1) ? "%" : Formats.currencySymbol());
	}
	
	public String formatFee()
	{
		return String.format("%.2f", this.amount) + Formats.currencySymbol();
	}
	
	public String formatCount(Context ctx)
	{
		// A capacity of zero or less shows the noCapacity string resource instead of counts;
		// otherwise e.g. used 3, capacity 10 gives "3/10".
		if (this.capacity > 0)
			return String.format("%d/%d", this.used, this.capacity);
		else
			return ctx.getString(StringIds.noCapacity);
	}
	
	public String getName()
	{
		return this.label;
	}
	
	public String getAmountText()
	{
		return this.formatFee();
	}
	
	public String getDetailsText(Context ctx)
	{
		return this.formatCount(ctx);
	}
	
	public boolean hasRate()
	{
		return this.rate != 0; 
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Only label, unit and rate count, so items differing in fee, code or counts are equal.
		PriceItem  item= (PriceItem)other;
		return this.label.equals(item.label) && 
			   this.unit == item.unit &&
			   this.rate == item.rate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(this.label);
		dest.writeInt(this.unit);
		dest.writeDouble(this.rate);
		dest.writeString(this.code);
		dest.writeInt(this.kind);
		dest.writeDouble(this.amount);
		dest.writeInt(this.capacity);
		dest.writeInt(this.used);
		dest.writeString(this.note);
		dest.writeSerializable(this.validUntil);
		// Booleans are written as 1 or 0 and read back as a non-zero test.
		dest.writeInt(this.active ? 1 : 0);
		dest.writeInt(this.requiresPosition ? 1 : 0);
	}
	
    public static final Creator<PriceItem> CREATOR = new Creator<PriceItem>() {
        @Override
        public PriceItem createFromParcel(Parcel source) {
        	return new PriceItem(source);
        }
        @Override
        public PriceItem[] newArray(int size) {
            return new PriceItem[size];
        }
    };
	
    public PriceItem(Parcel in) 
    {
    	this.label = in.readString();
    	this.unit = in.readInt();
    	this.rate = in.readDouble();
    	this.code = in.readString();
    	this.kind = in.readInt();
    	this.amount = in.readDouble();
    	this.capacity = in.readInt();
    	this.used = in.readInt();
    	this.note = in.readString();
    	this.validUntil = (Date) in.readSerializable();
    	this.active = in.readInt() != 0;
    	this.requiresPosition = in.readInt() != 0;
    }
}
