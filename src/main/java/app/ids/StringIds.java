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
	public static final int cardMissing = R.string.cardMissing;
	public static final int cardNumberPrefix = R.string.card_number_prefix;
	public static final int paymentCancelled = R.string.paymentCancelled;
	public static final int paymentError = R.string.paymentError;
	public static final int paymentFailed = R.string.paymentFailed;
	public static final int paymentCompleted = R.string.paymentCompleted;
	public static final int invalidCode = R.string.invalidCode;
	public static final int termsNotAccepted = R.string.termsNotAccepted;
	public static final int confirmLeave = R.string.confirmLeave;
	public static final int yes = R.string.yes;
	public static final int no = R.string.no;
	public static final int confirmPayment = R.string.confirmPayment;
	public static final int confirmCancel = R.string.confirmCancel;
	public static final int paymentLinkMissing = R.string.paymentLinkMissing;
	public static final int pleaseWait = R.string.pleaseWait;
	public static final int addCardUnavailable = R.string.addCardUnavailable;
	public static final int deleteCardQuestion = R.string.deleteCardQuestion;
	public static final int dialogConfirm = R.string.ok;
	public static final int dialogCancel = R.string.cancel;
	public static final int cardsPanelShownLink = R.string.cardsPanelShownLink;
	public static final int cardsPanelHiddenLink = R.string.cardsPanelHiddenLink;
	public static final int cardsLoadFailed = R.string.cardsLoadFailed;
	public static final int cardDeleted = R.string.cardDeleted;
}
