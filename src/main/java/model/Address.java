/*
 * Holds one address as street, house number, city and coordinates, plus the user's note and a
 * usage count. It builds the address from a geocoder result or from a Parcel. hasCoordinates,
 * isValid and isComplete are stacked checks, each building on the one before. getStreet,
 * getFormattedAddress and toString build the display text step by step, leaving out the empty
 * parts. The Parcel write and read must keep the same field order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.core.Coordinate;

import geocode.HereApiConnection;

/**
 * A place the taxi goes to or from: street, house number, city and its coordinates.
 */
public class Address implements Parcelable {

    /**
     * String fields start empty rather than null, so the display methods join them without null
     * checks.
     */
    public String street = "";
    public String houseNumber = "";
    public String city = "";
    /**
     * A latitude and longitude of exactly 0 and 0 counts as "no coordinates" in hasCoordinates.
     */
    public double latitude = 0;
    public double longitude = 0;
    /** The customer's own words for the place, e.g. which entrance; shown after the address. */
    public String text = "";
    /** How many times the address was chosen; history lists the most used first. */
    public int usageCount = 0;

    public Address() {
    }

    public Coordinate getPosition() {
        return new Coordinate(latitude, longitude);
    }

    /** A geocoder result: its district is the city. */
    public Address(HereApiConnection.GeocodeResult result) {
        street = result.street;
        houseNumber = result.houseNumber;
        city = result.district;
        latitude = result.latitude;
        longitude = result.longitude;
    }

    public boolean hasCoordinates() {
        // Only the exact point (0, 0) is treated as missing; for example, latitude 0 with
        // longitude 5 is still valid.
        return latitude != 0 || longitude != 0;
    }

    /**
     * A point on the map with a street or a city to name it.
     */
    public boolean isValid() {
        // For example, coordinates with an empty street but city "Bern" are valid, while
        // coordinates with both street and city empty are not.
        return hasCoordinates() && !(TextUtils.isEmpty(street) && TextUtils.isEmpty(city));
    }

    /**
     * Valid, with a street.
     */
    public boolean isComplete() {
        return isValid() && !TextUtils.isEmpty(street);
    }

    /** Street and house number. */
    public String getStreet() {
        // The trim drops the joining space when the house number is empty: "Main St" plus " " plus
        // "" gives "Main St".
        return (street + " " + houseNumber).trim();
    }

    public String getFormattedAddress() {
        String line = getStreet();
        if (TextUtils.isEmpty(city))
            return line;
        // For example, street "Main St 5" with city "Bern" gives "Main St 5, Bern", and an empty
        // street gives just "Bern".
        return line.isEmpty() ? city : line + ", " + city;
    }

    @Override
    public String toString() {
        // The note, if present, is added in brackets after the formatted address, e.g. "Main St 5,
        // Bern (back door)".
        return TextUtils.isEmpty(text) ? getFormattedAddress() : getFormattedAddress() + " (" + text + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Address(Parcel) field for field, or
        // the values shift into the wrong fields.
        dest.writeString(street);
        dest.writeString(houseNumber);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(text);
        dest.writeInt(usageCount);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    protected Address(Parcel in) {
        street = in.readString();
        houseNumber = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        text = in.readString();
        usageCount = in.readInt();
    }
}
