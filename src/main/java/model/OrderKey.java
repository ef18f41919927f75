/*
 * Identifies an order by the pair of its order id and its server id, so the same order id on two
 * servers gives two different keys. equals and hashCode use both fields, so the key works in hash
 * maps and sets. It goes through a Parcel as two longs.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies an order: its id on the order server and the id of that server.
 */
public class OrderKey implements Parcelable {
	public long orderId;
	public long serverId;

	public OrderKey(long orderId, long serverId) {
		this.orderId = orderId;
		this.serverId = serverId;
	}

	@Override
	public boolean equals(Object o) {
		// Two keys are equal only when both ids match; an instance of any other class is never
		// equal.
		return o instanceof OrderKey && ((OrderKey) o).orderId == orderId && ((OrderKey) o).serverId == serverId;
	}

	@Override
	public int hashCode() {
		// Both ids feed the hash, so keys that differ only in serverId usually land in different
		// buckets.
		return Long.hashCode(orderId) * 31 + Long.hashCode(serverId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(orderId);
		dest.writeLong(serverId);
	}

	public static final Creator<OrderKey> CREATOR = new Creator<OrderKey>() {
		@Override
		public OrderKey createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first long read becomes orderId and
			// the second serverId, in the same order writeToParcel wrote them.
			return new OrderKey(source.readLong(), source.readLong());
		}

		@Override
		public OrderKey[] newArray(int size) {
			return new OrderKey[size];
		}
	};
}
