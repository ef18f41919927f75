/*
 * Gives the layout ids of the start screen, the voucher accounts screen and the payment screen the
 * names those screens use.
 */
package resources;

import com.quanenor.tma.R;

/** Layout ids of the start and payment screens. */
public final class LayoutIds {
    public static final int activityStart = R.layout.activity_start;
    public static final int activityVoucherAccounts = R.layout.activity_voucher_accounts;
    public static final int activityPayment = R.layout.activity_payment;
}
