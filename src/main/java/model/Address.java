package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.core.Coordinate;

/**
 * A place the taxi goes to or from: street, house number, city and its coordinates.
 */
public class Address implements Parcelable {

    public String street = "";
    public String houseNumber = "";
    public String city = "";
    public double latitude = 0;
    public double longitude = 0;
    /** The customer's own words for the place, e.g. which entrance. */
    public String text = "";

    public Address() {
    }

    public Coordinate getPosition() {
        return new Coordinate(latitude, longitude);
    }

    public boolean hasCoordinates() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * A point on the map with a street or a city to name it.
     */
    public boolean isValid() {
        return hasCoordinates() && !(TextUtils.isEmpty(street) && TextUtils.isEmpty(city));
    }

    /**
     * Valid, with both a street and a house number.
     */
    public boolean isComplete() {
        return isValid() && !TextUtils.isEmpty(street) && !TextUtils.isEmpty(houseNumber);
    }

    @Override
    public String toString() {
        String line = (street + " " + houseNumber).trim();
        if (TextUtils.isEmpty(city))
            return line;
        return line.isEmpty() ? city : line + ", " + city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street);
        dest.writeString(houseNumber);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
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
    }
}
