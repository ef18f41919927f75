/*
 * Gives string resource ids the names the screens use, each holding the R.string value of the same
 * name. A string that is removed from the resources breaks compilation here. The names mix
 * camelCase and snake_case exactly as the resources do, so they must be copied exactly.
 */
package res;

import com.quanenor.tma.R;

/** String ids (aapt's R under the name the screens use). */
public final class Strings {
    /**
     * These strings serve the login and verification flow.
     */
    public static final int acceptTerms = R.string.acceptTerms;
    public static final int makeLogin = R.string.makeLogin;
    public static final int makeLoginNext = R.string.makeLoginNext;
    public static final int loginSubmit = R.string.loginSubmit;
    public static final int phrase3 = R.string.phrase3;
    public static final int phrase4 = R.string.phrase4;
    public static final int verificationAccept = R.string.verificationAccept;
    public static final int makeLoginLater = R.string.makeLoginLater;
    public static final int sending = R.string.sending;
    public static final int errorSelect = R.string.errorSelect;
    public static final int wrongCode = R.string.wrongCode;
    /**
     * These strings serve sending an order and asking the user about it.
     */
    public static final int send_order_state = R.string.send_order_state;
    public static final int order_ask_error = R.string.order_ask_error;
    public static final int order_cancelled = R.string.order_cancelled;
    public static final int no_ask_no_answer = R.string.no_ask_no_answer;
    public static final int ask_user = R.string.ask_user;
    public static final int accept_order_help = R.string.accept_order_help;
    public static final int msg_yes = R.string.msg_yes;
    public static final int msg_no = R.string.msg_no;
    /**
     * This is the id of the string resource that holds the Mapbox access token, not the token
     * itself.
     */
    public static final int mapboxAccessToken = R.string.mapboxAccessToken;
    /**
     * These strings are order status texts and the order error texts; the error reasons are
     * numbered the same way as the resource names.
     */
    public static final int orderStatusError = R.string.orderStatusError;
    public static final int ok = R.string.ok;
    public static final int close = R.string.close;
    public static final int noPhoneNumber = R.string.noPhoneNumber;
    public static final int orderNotFound = R.string.orderNotFound;
    public static final int orderError = R.string.orderError;
    public static final int orderErrorReason6 = R.string.orderErrorReason6;
    public static final int orderErrorReason7 = R.string.orderErrorReason7;
    public static final int orderErrorReason8 = R.string.orderErrorReason8;
    public static final int orderErrorReason9 = R.string.orderErrorReason9;
    public static final int orderErrorReason10 = R.string.orderErrorReason10;
    public static final int orderErrorReason13 = R.string.orderErrorReason13;
    public static final int loadingOrderStatus = R.string.loadingOrderStatus;
    public static final int statusSearching = R.string.statusSearching;
    public static final int statusArrivingIn = R.string.statusArrivingIn;
    public static final int statusArrivingLater = R.string.statusArrivingLater;
    public static final int statusInProgress = R.string.statusInProgress;
    public static final int driverNumberPrefix = R.string.driverNumberPrefix;
    /**
     * These strings serve the voucher, payment option, date range and discount screens, plus the
     * maps error text.
     */
    public static final int voucherInvalid = R.string.voucherInvalid;
    public static final int pleaseWait = R.string.pleaseWait;
    public static final int noPaymentOptions = R.string.noPaymentOptions;
    public static final int dateFrom = R.string.dateFrom;
    public static final int dateTo = R.string.dateTo;
    public static final int ask_key_fail = R.string.ask_key_fail;
    public static final int deactivate_discount = R.string.deactivate_discount;
    public static final int maps_api_error = R.string.maps_api_error;
}
