package app.ids;

import com.quanenor.tma.R;

/**
 * String resources by name.
 */
public abstract class StringIds
{
	public static final int feeSeparator = R.string.feeSeparator;
	public static final int noCapacity = R.string.noCapacity;
	public static final int startNotSet = R.string.startNotSet;
	public static final int endNotSet = R.string.endNotSet;
	public static final int startTooFar = R.string.startTooFar;
	public static final int routeTooShort = R.string.routeTooShort;
	public static final int routeTooLong = R.string.routeTooLong;
	public static final int regionNotSet = R.string.regionNotSet;
	public static final int permissionDeniedMessage = R.string.permissionDeniedMessage;
	public static final int ok = R.string.ok;
	public static final int enter_address_title = R.string.enter_address_title;
	public static final int location_unavailable = R.string.location_unavailable;
	public static final int removeAddressQuestion = R.string.removeAddressQuestion;
	public static final int addressFromTitle = R.string.addressFromTitle;
	public static final int addressToTitle = R.string.addressToTitle;
	public static final int addressRemoved = R.string.addressRemoved;
	public static final int confirm_pickup = R.string.confirm_pickup;
	public static final int confirm_destination = R.string.confirm_destination;
	public static final int confirm_stop = R.string.confirm_stop;
	public static final int hotel_address_saved = R.string.hotel_address_saved;
	public static final int invalid_address = R.string.invalid_address;
	public static final int dialogConfirm = R.string.ok;
	public static final int dialogCancel = R.string.cancel;
}
