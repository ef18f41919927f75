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
	public static final int payment_cash = R.string.payment_cash;
	public static final int payment_account = R.string.payment_account;
	public static final int payment_voucher = R.string.payment_voucher;
	public static final int payment_cashless = R.string.payment_cashless;
	public static final int card_ending = R.string.card_ending;
	public static final int payment_loading = R.string.payment_loading;
	public static final int arrival_time = R.string.arrival_time;
	public static final int preorder = R.string.preorder;
	public static final int preorder_info = R.string.preorder_info;
	public static final int no_drivers = R.string.no_drivers;
	public static final int price_too_high = R.string.price_too_high;
	public static final int price_fixed = R.string.price_fixed;
	public static final int price_estimated = R.string.price_estimated;
	public static final int date_now = R.string.date_now;
	public static final int order_failed = R.string.order_failed;
	public static final int preorder_accepted = R.string.preorder_accepted;
	public static final int show_orders = R.string.show_orders;
	public static final int order_error = R.string.order_error;
	public static final int order_error_login = R.string.order_error_login;
	public static final int order_error_limit = R.string.order_error_limit;
	public static final int order_error_too_early = R.string.order_error_too_early;
	public static final int order_error_address = R.string.order_error_address;
	public static final int order_error_account = R.string.order_error_account;
	public static final int order_error_credit = R.string.order_error_credit;
	public static final int select_account = R.string.select_account;
	public static final int close = R.string.close;
	public static final int order_already_exists = R.string.order_already_exists;
	public static final int confirm_order = R.string.confirm_order;
	public static final int confirm = R.string.confirm;
	public static final int cancel = R.string.cancel;
	public static final int sending_order = R.string.sending_order;
	public static final int no_account = R.string.no_account;
	public static final int cardMissing = R.string.cardMissing;
	public static final int cardNumberPrefix = R.string.card_ending;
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
