/*
 * Re-exports the address entry screen's layout id from R.
 */
package ids;

import com.quanenor.tma.R;

/** Layouts of the address entry screen (aapt's R under the name the screen uses). */
public final class LayoutIds {
    public static final int activity_enter_address = R.layout.activity_enter_address;
}
