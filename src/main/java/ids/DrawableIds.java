/*
 * Re-exports three drawable resource ids from R under the field names their callers use.
 */
package ids;

import com.quanenor.tma.R;

/** Drawables (aapt's R under the name the code uses). */
public final class DrawableIds {
    public static final int rateIcon = R.drawable.rate_icon;
    public static final int field_background_highlight = R.drawable.field_background_highlight;
    public static final int field_background_normal = R.drawable.field_background_normal;
}
