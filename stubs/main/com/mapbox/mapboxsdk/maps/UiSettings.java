// Stand-in for the Mapbox Maps SDK's UI settings; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    /**
     * Ignored; Mapbox shows or hides the compass.
     */
    public void setCompassEnabled(boolean compassEnabled) {
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
    }
}
