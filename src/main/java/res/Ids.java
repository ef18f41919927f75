/*
 * Gives the view ids of several screens the names those screens use. Most constants match the R.id
 * field of the same name, so a layout rename breaks compilation here. cancelButton is the one
 * exception: it reads R.id.cancel_button, so the name here and the layout id differ.
 */
package res;

import com.quanenor.tma.R;

/** View ids (aapt's R under the name the screens use). */
public final class Ids {
    /**
     * The ids from phone through terms_text belong to the login layout, which the login strings in
     * Strings go with.
     */
    public static final int phone = R.id.phone;
    public static final int sms_code = R.id.sms_code;
    public static final int optional = R.id.optional;
    public static final int password = R.id.password;
    public static final int extra = R.id.extra;
    public static final int login = R.id.login;
    public static final int reset = R.id.reset;
    public static final int terms = R.id.terms;
    public static final int terms_text = R.id.terms_text;
    /**
     * These buttons are the main menu entries.
     */
    public static final int order_button = R.id.order_button;
    public static final int flight_button = R.id.flight_button;
    public static final int current_orders_button = R.id.current_orders_button;
    public static final int history_orders_button = R.id.history_orders_button;
    public static final int my_profile_button = R.id.my_profile_button;
    public static final int address_button = R.id.address_button;
    public static final int app_select_button = R.id.app_select_button;
    public static final int button_back = R.id.button_back;
    /**
     * The ids from orders_list through callButton and mapView are ids of the order list and the
     * order watch screen.
     */
    public static final int orders_list = R.id.orders_list;
    public static final int empty_text = R.id.empty_text;
    public static final int driverNumber = R.id.driverNumber;
    public static final int driverNote = R.id.driverNote;
    public static final int orderStatus = R.id.orderStatus;
    public static final int loadingView = R.id.loadingView;
    public static final int contentView = R.id.contentView;
    public static final int actionView = R.id.actionView;
    public static final int currentOrdersButton = R.id.currentOrdersButton;
    public static final int mapView = R.id.mapView;
    public static final int callButton = R.id.callButton;
    /**
     * These are the ids of the voucher scanner screen.
     */
    public static final int cameraPreview = R.id.cameraPreview;
    public static final int rescanButton = R.id.rescanButton;
    public static final int cancelButton = R.id.cancel_button;
    public static final int backButton = R.id.backButton;
    /**
     * These are the ids of the cashless payment options screen, and then of the bill date range
     * search.
     */
    public static final int paymentOptionList = R.id.paymentOptionList;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loadingImage = R.id.loadingImage;
    public static final int noPaymentOptionsText = R.id.noPaymentOptionsText;
    public static final int fromDateText = R.id.fromDateText;
    public static final int fromDateButton = R.id.fromDateButton;
    public static final int toDateText = R.id.toDateText;
    public static final int toDateButton = R.id.toDateButton;
    public static final int searchButton = R.id.searchButton;
    public static final int billList = R.id.billList;
    public static final int noBillsText = R.id.noBillsText;
    /**
     * These are the ids of the discounts screen.
     */
    public static final int btn_add_discount = R.id.btn_add_discount;
    public static final int discounts_list = R.id.discounts_list;
    public static final int loading_panel = R.id.loading_panel;
    public static final int center_icon = R.id.center_icon;
    public static final int empty_discounts_text = R.id.empty_discounts_text;
    public static final int current_discounts = R.id.current_discounts;
}
