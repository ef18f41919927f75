package ids;

import com.quanenor.tma.R;

/** Drawable ids (aapt's R under the name the code uses). */
public final class DrawableIds {
    public static final int rateIcon = R.drawable.rate_icon;
}
