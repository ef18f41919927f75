// Stand-in for the Mapbox Maps SDK's ColorUtils: a colour as the style's rgba() string.
package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {

    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }
}
