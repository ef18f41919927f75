/*
 * ReverseGeocodeTask calls this on the UI thread, and only with a non-null, valid address.
 */
package geocoding;

import model.Address;

/**
 * Told the address that a lookup found.
 */
public interface AddressListener {
    void onAddressChosen(Address address);
}
