/*
 * Maps readable names onto the app's generated R ids, split by resource type into nested classes
 * that callers reach as AppResources.StringIds.X and the like. Each constant only copies an R
 * field, so it always equals that id. Where a constant's name differs from the resource's name,
 * the resource must be looked up by the R name on the right. Several nested classes share names
 * with top-level classes in app.ids (ViewIds, DrawableIds, LayoutIds) but hold different members,
 * and inside this file the nested ones win. The ResIds7F classes at the end add nothing of their
 * own and only expose the members of their app.ids namesakes under this class.
 */
package app.ids;

import com.quanenor.tma.R;

/**
 * Resources by name, grouped by type.
 */
public abstract class AppResources
{
	/**
	 * String resource ids, read with getString or passed to views that take a string id; most
	 * constants carry the resource's own name.
	 */
	public static class StringIds
	{
		/**
		 * Texts for relative times. MINUTES_AGO_FEW and MINUTES_AGO_MANY are two separate strings,
		 * so whatever formats a count has to choose between them.
		 */
		public static final int JUST_NOW = R.string.JUST_NOW;
		public static final int ONE_MINUTE_AGO = R.string.ONE_MINUTE_AGO;
		public static final int MINUTES_AGO_FEW = R.string.MINUTES_AGO_FEW;
		public static final int MINUTES_AGO_MANY = R.string.MINUTES_AGO_MANY;
		public static final int MINUTES_RANGE_AGO = R.string.MINUTES_RANGE_AGO;
		public static final int LONG_TIME_AGO = R.string.LONG_TIME_AGO;
		public static final int TODAY = R.string.TODAY;
		public static final int YESTERDAY = R.string.YESTERDAY;
		public static final int TOMORROW = R.string.TOMORROW;
		public static final int appNotAvailable = R.string.appNotAvailable;
		public static final int EMAIL_UPDATED = R.string.EMAIL_UPDATED;
		/**
		 * Status labels exist only for codes 0 to 4, 6, 7, 9, 10, 13, 14 and 16. A status with no
		 * constant here, such as 5 or 17, has only status_label_other to use.
		 */
		public static final int status_label_0 = R.string.status_label_0;
		public static final int status_label_1 = R.string.status_label_1;
		public static final int status_label_2 = R.string.status_label_2;
		public static final int status_label_3 = R.string.status_label_3;
		public static final int status_label_4 = R.string.status_label_4;
		public static final int status_label_6 = R.string.status_label_6;
		public static final int status_label_7 = R.string.status_label_7;
		public static final int status_label_9 = R.string.status_label_9;
		public static final int status_label_10 = R.string.status_label_10;
		public static final int status_label_13 = R.string.status_label_13;
		public static final int status_label_14 = R.string.status_label_14;
		public static final int status_label_16 = R.string.status_label_16;
		public static final int status_label_other = R.string.status_label_other;
		/**
		 * The name differs from the resource: in R and in the resource files this string is
		 * card_ending.
		 */
		public static final int card_number_prefix = R.string.card_ending;
		public static final int chooseCashlessOption = R.string.chooseCashlessOption;
		public static final int choosePaymentCard = R.string.choosePaymentCard;
		public static final int chooseVoucher = R.string.chooseVoucher;
		public static final int defaultTitle = R.string.defaultTitle;
		public static final int errorGeneric = R.string.errorGeneric;
		public static final int goToProfile = R.string.goToProfile;
		public static final int invalidTime = R.string.invalidTime;
		public static final int noCashlessOptions = R.string.noCashlessOptions;
		public static final int noPaymentCards = R.string.noPaymentCards;
		public static final int noVoucherAccounts = R.string.noVoucherAccounts;
		public static final int profileIncompleteForCards = R.string.profileIncompleteForCards;
		public static final int timeTooEarly = R.string.timeTooEarly;
		public static final int timeTooLate = R.string.timeTooLate;
		public static final int titleAlert = R.string.titleAlert;
		public static final int titleBlocked = R.string.titleBlocked;
		public static final int titleCancelled = R.string.titleCancelled;
		public static final int titleClosed = R.string.titleClosed;
		public static final int titleConnecting = R.string.titleConnecting;
		public static final int titleDone = R.string.titleDone;
		public static final int titleExpired = R.string.titleExpired;
		public static final int titleFailed = R.string.titleFailed;
		public static final int titleWaiting = R.string.titleWaiting;
		public static final int titleWorking = R.string.titleWorking;
		public static final int cardNumberRequired = R.string.cardNumberRequired;
		public static final int imageLoadFailed = R.string.imageLoadFailed;
		public static final int emptyInput = R.string.emptyInput;
		public static final int passwordTitle = R.string.passwordTitle;
		public static final int passwordHint = R.string.passwordHint;
		public static final int orderPasswordTitle = R.string.orderPasswordTitle;
		public static final int orderPasswordHint = R.string.orderPasswordHint;
		public static final int phoneVerificationTitle = R.string.phoneVerificationTitle;
		public static final int primaryCardTitle = R.string.primaryCardTitle;
		/**
		 * These upper-case constants keep the upper-case resource names, except the four that
		 * follow them.
		 */
		public static final int ACTIVE_ORDERS_TITLE = R.string.ACTIVE_ORDERS_TITLE;
		public static final int OPEN_ORDERS_PROMPT = R.string.OPEN_ORDERS_PROMPT;
		public static final int ACCOUNT_BLOCKED_TITLE = R.string.ACCOUNT_BLOCKED_TITLE;
		public static final int PAYMENT_REQUIRED_TITLE = R.string.PAYMENT_REQUIRED_TITLE;
		public static final int ORDER_CONFIRM_TITLE = R.string.ORDER_CONFIRM_TITLE;
		public static final int ORDER_MESSAGE = R.string.ORDER_MESSAGE;
		public static final int ORDER_MESSAGE_SPECIAL = R.string.ORDER_MESSAGE_SPECIAL;
		public static final int ORDER_MESSAGE_ALT = R.string.ORDER_MESSAGE_ALT;
		/**
		 * YES, NO, OK and CLOSE point at msg_yes, msg_no, ok and button_close, so a search by
		 * constant name will not find them among the strings.
		 */
		public static final int YES = R.string.msg_yes;
		public static final int NO = R.string.msg_no;
		public static final int OK = R.string.ok;
		public static final int CLOSE = R.string.button_close;
	}

	/**
	 * An R.integer id, so it is read with Resources.getInteger, not getString.
	 */
	public static class IntegerIds
	{
		public static final int PASSWORD_PREFIX = R.integer.PASSWORD_PREFIX;
	}

	/**
	 * Dialog layouts, with camelCase constants over snake_case resource names; for example,
	 * confirmDialog is R.layout.confirm_dialog.
	 */
	public static class LayoutIds
	{
		public static final int confirmDialog = R.layout.confirm_dialog;
		public static final int itemListDialog = R.layout.item_list_dialog;
		public static final int dateTimeDialog = R.layout.date_time_dialog;
		public static final int phoneInputDialog = R.layout.phone_input_dialog;
		public static final int progressDialog = R.layout.progress_dialog;
		public static final int textInputDialog = R.layout.text_input_dialog;
		public static final int billDetails = R.layout.bill_details;
		public static final int datePickerDialog = R.layout.date_picker_dialog;
		public static final int itemPickerDialog = R.layout.item_picker_dialog;
		public static final int selectionDialog = R.layout.selection_dialog;
		public static final int infoDialog = R.layout.info_dialog;
		public static final int nonEmptyInputDialog = R.layout.non_empty_input_dialog;
	}

	/**
	 * More R.layout ids, but here each constant keeps the resource name. LayoutIds and Layouts
	 * both hold layout ids and differ only in which layouts they list.
	 */
	public static class Layouts
	{
		public static final int item_mono = R.layout.item_mono;
		public static final int item_order = R.layout.item_order;
		public static final int item_label = R.layout.item_label;
		public static final int item_payment = R.layout.item_payment;
		public static final int item_value = R.layout.item_value;
		public static final int item_dated = R.layout.item_dated;
		public static final int item_text = R.layout.item_text;
		public static final int item_pair = R.layout.item_pair;
		public static final int item_address = R.layout.item_address;
		public static final int item_suggestion = R.layout.item_suggestion;
		public static final int item_choice = R.layout.item_choice;
	}

	/**
	 * Inside AppResources this class hides the top-level app.ids.DrawableIds, which holds other
	 * drawables, so an import must name the one wanted.
	 */
	public static class DrawableIds
	{
		public static final int dialogBackground = R.drawable.dialog_background;
		/**
		 * iconLogo is R.drawable.logo; the other constants are camelCase forms of their resource
		 * names.
		 */
		public static final int iconLogo = R.drawable.logo;
		public static final int iconClock = R.drawable.icon_clock;
		public static final int iconQuestion = R.drawable.icon_question;
		public static final int iconRedCross = R.drawable.icon_red_cross;
	}

	/**
	 * Hides app.ids.ViewIds in the same way; the two classes share no member names, so a constant
	 * missing from one should be looked for in the other.
	 */
	public static class ViewIds
	{
		public static final int confirmTitle = R.id.confirmTitle;
		public static final int confirmMessage = R.id.confirmMessage;
		public static final int confirmOkButton = R.id.confirmOkButton;
		public static final int confirmCancelButton = R.id.confirmCancelButton;
		public static final int negativeButtonRow = R.id.negativeButtonRow;
		public static final int itemList = R.id.itemList;
		/**
		 * okButton, cancelButton and textInput map to the snake_case ids ok_button, cancel_button
		 * and text_input; every other constant here has the same name as its id.
		 */
		public static final int okButton = R.id.ok_button;
		public static final int cancelButton = R.id.cancel_button;
		public static final int cancelRow = R.id.cancelRow;
		public static final int dayPicker = R.id.dayPicker;
		public static final int dayTab = R.id.dayTab;
		public static final int detailsRow = R.id.detailsRow;
		public static final int errorReportButton = R.id.errorReportButton;
		public static final int extraButton = R.id.extraButton;
		public static final int extraRow = R.id.extraRow;
		public static final int extraRowTwo = R.id.extraRowTwo;
		public static final int hourPicker = R.id.hourPicker;
		public static final int mainIcon = R.id.mainIcon;
		public static final int minutePicker = R.id.minutePicker;
		public static final int negativeButton = R.id.negativeButton;
		public static final int phoneInput = R.id.phoneInput;
		public static final int progressBar = R.id.progressBar;
		public static final int progressTitle = R.id.progressTitle;
		public static final int timePanel = R.id.timePanel;
		public static final int timeTab = R.id.timeTab;
		public static final int textInput = R.id.text_input;
		public static final int billName = R.id.billName;
		public static final int billAmount = R.id.billAmount;
		public static final int billDate = R.id.billDate;
		public static final int closeButton = R.id.closeButton;
		public static final int billDetailsLink = R.id.billDetailsLink;
		public static final int titleText = R.id.titleText;
		public static final int monthPicker = R.id.monthPicker;
		public static final int yearPicker = R.id.yearPicker;
		public static final int listView = R.id.listView;
		public static final int selectionList = R.id.selectionList;
		public static final int selectionCancelButton = R.id.selectionCancelButton;
		public static final int nonEmptyInput = R.id.nonEmptyInput;
		public static final int infoName = R.id.infoName;
		public static final int infoNote = R.id.infoNote;
		public static final int infoAmount = R.id.infoAmount;
		public static final int infoAmountHeader = R.id.infoAmountHeader;
		public static final int infoValidUntil = R.id.infoValidUntil;
		public static final int infoDetails = R.id.infoDetails;
		public static final int infoValidFrom = R.id.infoValidFrom;
		public static final int infoValidFromHeader = R.id.infoValidFromHeader;
	}

	/**
	 * View ids kept under their exact R names, including names such as view5 and imageView1 to
	 * imageView4, so each one is found in the layouts by the same text.
	 */
	public static class ResIds
	{
		public static final int name = R.id.name;
		public static final int txt_mass = R.id.txt_mass;
		public static final int text_summary = R.id.text_summary;
		public static final int text_view_comment = R.id.text_view_comment;
		public static final int comment_row = R.id.comment_row;
		public static final int textdate = R.id.textdate;
		public static final int btn_accept = R.id.btn_accept;
		public static final int btn_reject = R.id.btn_reject;
		public static final int btn_cancel = R.id.btn_cancel;
		public static final int btn_hidden = R.id.btn_hidden;
		public static final int imageView1 = R.id.imageView1;
		public static final int imageView2 = R.id.imageView2;
		public static final int imageView3 = R.id.imageView3;
		public static final int imageView4 = R.id.imageView4;
		public static final int textName = R.id.textName;
		public static final int text_date = R.id.text_date;
		public static final int text_bill = R.id.text_bill;
		public static final int textKind = R.id.textKind;
		public static final int text_view = R.id.text_view;
		public static final int suggestion_text = R.id.suggestion_text;
		public static final int suggestion_edit = R.id.suggestion_edit;
		public static final int buttontitleNums = R.id.buttontitleNums;
		public static final int text_title = R.id.text_title;
		public static final int type_img = R.id.type_img;
		public static final int view5 = R.id.view5;
		public static final int text_view1 = R.id.text_view1;
		public static final int text_view2 = R.id.text_view2;
		public static final int text_view3 = R.id.text_view3;
		public static final int text_subtitle = R.id.text_subtitle;
		public static final int text_code = R.id.text_code;
		public static final int text_rate = R.id.text_rate;
		public static final int btn_estim = R.id.btn_estim;
	}

	/**
	 * Drawables under their R names: three card-brand icons, a row of ic_ icons and one button
	 * background.
	 */
	public static class Drawables
	{
		public static final int ic_visa_black = R.drawable.ic_visa_black;
		public static final int ic_mastercard_black = R.drawable.ic_mastercard_black;
		public static final int ic_maestro = R.drawable.ic_maestro;
		public static final int ic_payment_req = R.drawable.ic_payment_req;
		public static final int ic_paid = R.drawable.ic_paid;
		public static final int ic_proc = R.drawable.ic_proc;
		public static final int ic_fulfill = R.drawable.ic_fulfill;
		public static final int ic_cancel = R.drawable.ic_cancel;
		public static final int ic_open = R.drawable.ic_open;
		public static final int abc_btn_white_normal = R.drawable.abc_btn_white_normal;
	}

	/**
	 * All three names differ from the resources: activeTabBackground is tab_active_background,
	 * highlightText is tab_active_text and inactiveTabText is tab_inactive_text.
	 */
	public static class ColorIds
	{
		public static final int activeTabBackground = R.color.tab_active_background;
		public static final int highlightText = R.color.tab_active_text;
		public static final int inactiveTabText = R.color.tab_inactive_text;
	}

	/**
	 * Each empty subclass inherits the static fields of its app.ids namesake, so
	 * AppResources.ResIds7F01.x reads the same value as app.ids.ResIds7F01.x. The nested name
	 * hides the top-level one inside this file, which is why the superclass is written out in
	 * full.
	 */
	public static class ResIds7F01 extends app.ids.ResIds7F01 {}
	public static class ResIds7F05 extends app.ids.ResIds7F05 {}
	public static class ResIds7F06 extends app.ids.ResIds7F06 {}
	public static class ResIds7F07 extends app.ids.ResIds7F07 {}
	public static class ResIds7F08 extends app.ids.ResIds7F08 {}
	public static class ResIds7F0B extends app.ids.ResIds7F0B {}
}
