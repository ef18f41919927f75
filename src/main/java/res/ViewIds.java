/*
 * Gives the order form's view ids their names, each holding the R.id value of the same name.
 * order_button is the same id as res.Ids.order_button.
 */
package res;

import com.quanenor.tma.R;

/** View ids of the order form (aapt's R). */
public final class ViewIds {
    public static final int back_button = R.id.back_button;
    public static final int order_button = R.id.order_button;
    /**
     * Each address has a display id and an edit id, for the from and to addresses.
     */
    public static final int address_from = R.id.address_from;
    public static final int address_to = R.id.address_to;
    public static final int address_from_edit = R.id.address_from_edit;
    public static final int address_to_edit = R.id.address_to_edit;
    /**
     * Most order fields come as a text id plus a row id for the line that holds it.
     */
    public static final int date_text = R.id.date_text;
    public static final int date_row = R.id.date_row;
    public static final int options_text = R.id.options_text;
    public static final int options_row = R.id.options_row;
    public static final int payment_text = R.id.payment_text;
    public static final int payment_row = R.id.payment_row;
    public static final int comment_text = R.id.comment_text;
    public static final int comment_row = R.id.comment_row;
    public static final int name_text = R.id.name_text;
    public static final int name_row = R.id.name_row;
    public static final int extras_layout = R.id.extras_layout;
    /**
     * These are the ids of the progress area and the price and error messages.
     */
    public static final int progress_layout = R.id.progress_layout;
    public static final int progress_icon = R.id.progress_icon;
    public static final int info_text = R.id.info_text;
    public static final int price_text = R.id.price_text;
    public static final int price_label = R.id.price_label;
    public static final int error_text = R.id.error_text;
    public static final int incomplete_text = R.id.incomplete_text;
}
