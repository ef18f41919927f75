/*
 * Queries HereApiConnection.reverseGeocode with only the first coordinate passed to execute and
 * returns the first match whose isValid holds. onPostExecute forwards that match to the listener,
 * and execute needs at least one coordinate.
 */
package geocoding;

import android.os.AsyncTask;

import app.core.Coordinate;

import geocode.HereApiConnection;

import java.util.List;

import model.Address;

/**
 * Looks up the address at a point off the UI thread and hands the first valid one to the listener on
 * the UI thread. Nothing is handed on when the geocoder finds none or fails.
 */
public class ReverseGeocodeTask extends AsyncTask<Coordinate, Void, Address> {
    private final AddressListener listener;

    public ReverseGeocodeTask(AddressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Address doInBackground(Coordinate... coordinates) {
        List<Address> matches = new HereApiConnection().reverseGeocode(coordinates[0].latitude, coordinates[0].longitude);
        // A null list and a list with no valid entry both give null, which onPostExecute drops.
        if (matches != null)
            for (Address match : matches)
                if (match.isValid())
                    return match;
        return null;
    }

    @Override
    protected void onPostExecute(Address address) {
        if (address != null)
            listener.onAddressChosen(address);
    }
}
