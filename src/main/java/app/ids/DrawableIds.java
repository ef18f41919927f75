/*
 * Holds drawable ids under their exact R names, in button and pin pairs for run, fly and stop; it
 * is a different class from AppResources.DrawableIds.
 */
package app.ids;

import com.quanenor.tma.R;

/** Drawables by name (aapt's R). */
public final class DrawableIds {
    public static final int btn_ios_button_run = R.drawable.btn_ios_button_run;
    public static final int pin_run = R.drawable.pin_run;
    public static final int btn_ios_button_fly = R.drawable.btn_ios_button_fly;
    public static final int pin_fly = R.drawable.pin_fly;
    public static final int btn_ios_button_stop = R.drawable.btn_ios_button_stop;
    public static final int pin_stop = R.drawable.pin_stop;
}
