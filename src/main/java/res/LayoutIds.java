/*
 * Gives the order form's layout id the name it uses.
 */
package res;

import com.quanenor.tma.R;

/** Layout ids of the order form (aapt's R). */
public final class LayoutIds {
    public static final int activity_new_order = R.layout.activity_new_order;
}
