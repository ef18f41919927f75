/*
 * Holds one card payment request from the server, and sends it between screens through a Parcel.
 * The amount goes in a nested Amount object, which the parcel code writes as a string.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A card payment that the server asks the user to make, handed to PaymentActivity as an extra.
 */
public class PaymentRequest implements Parcelable {
	/**
	 * Wraps the amount to match the server's nesting; value stays a BigDecimal so the money keeps
	 * exact decimals.
	 */
	public static class Amount {
		public BigDecimal value;
	}

	public long id;
	public int status;
	/**
	 * Created up front, so the Parcel constructor can set amount.value directly.
	 */
	public Amount amount = new Amount();
	public Date date;
	public String reference;
	public String paymentUrl;

	public PaymentRequest() {
	}

	protected PaymentRequest(Parcel in) {
		id = in.readLong();
		status = in.readInt();
		// The amount travels as its decimal string, so "12.50" comes back exactly.
		amount.value = new BigDecimal(in.readString());
		// The date travels as epoch milliseconds.
		date = new Date(in.readLong());
		reference = in.readString();
		paymentUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Needs amount.value and date to be set, because both are dereferenced. The write order
		// must match PaymentRequest(Parcel).
		dest.writeLong(id);
		dest.writeInt(status);
		dest.writeString(amount.value.toString());
		dest.writeLong(date.getTime());
		dest.writeString(reference);
		dest.writeString(paymentUrl);
	}

	public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
		@Override
		public PaymentRequest createFromParcel(Parcel source) {
			return new PaymentRequest(source);
		}

		@Override
		public PaymentRequest[] newArray(int size) {
			return new PaymentRequest[size];
		}
	};
}
