package ids;

import com.quanenor.tma.R;

/** Drawables of the address entry screen (aapt's R under the name the screen uses). */
public final class DrawableIds {
    public static final int field_background_highlight = R.drawable.field_background_highlight;
    public static final int field_background_normal = R.drawable.field_background_normal;
}
