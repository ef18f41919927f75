/*
 * Gives three drawable icons the names the screens use. Each holds the R.drawable value it names.
 */
package res;

import com.quanenor.tma.R;

/** Drawable ids (aapt's R under the name the screens use). */
public final class Drawables {
    public static final int addressFromIcon = R.drawable.address_from_icon;
    public static final int addressToIcon = R.drawable.address_to_icon;
    public static final int taxiIcon = R.drawable.taxi_icon;
}
