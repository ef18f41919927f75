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
	public static final int otherServiceSelectedMessage = R.string.otherServiceSelectedMessage;
	public static final int paymentCardsDialogMessage = R.string.paymentCardsDialogMessage;
	public static final int paymentCardsDialogButton = R.string.paymentCardsDialogButton;
	public static final int noServiceMessage = R.string.noServiceMessage;
	// Orders after they are placed: push notifications, rating, history (issue 8)
	public static final int channelName = R.string.channelName;
	public static final int notificationTitle = R.string.notificationTitle;
	public static final int newOrderText = R.string.newOrderText;
	public static final int termOrderText = R.string.termOrderText;
	public static final int rateOrderText = R.string.rateOrderText;
	public static final int rateDoneText = R.string.rateDoneText;
	public static final int loading_orders = R.string.loading_orders;
	public static final int date_from = R.string.date_from;
	public static final int date_to = R.string.date_to;
}
