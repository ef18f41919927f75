// Stand-in for the Mapbox Maps SDK's UI settings, under the short names the app calls; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    /** A control on or off. */
    public void o0(boolean enabled) {
    }

    /** A control's margins. */
    public void E0(int left, int top, int right, int bottom) {
    }
}
