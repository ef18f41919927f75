/*
 * Gives layout ids the names the screens use. Two naming styles appear: snake_case for the first
 * three names and camelCase for the rest, while the R.layout names stay snake_case.
 */
package res;

import com.quanenor.tma.R;

/** Layout ids (aapt's R under the name the screens use). */
public final class Layouts {
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_main = R.layout.activity_main;
    public static final int current_orders = R.layout.current_orders;
    /**
     * Each camelCase name maps to the snake_case layout with the same words, e.g.
     * activityWatchOrder maps to activity_watch_order.
     */
    public static final int activityWatchOrder = R.layout.activity_watch_order;
    public static final int activityVoucherScanner = R.layout.activity_voucher_scanner;
    public static final int cashlessPaymentOptions = R.layout.cashless_payment_options;
    public static final int billDetailsList = R.layout.bill_details_list;
    public static final int discounts = R.layout.discounts;
}
